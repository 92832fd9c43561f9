/*
 * Keeps objects in a HashMap keyed by their ID and overrides the per-ID read, check, store, delete
 * and count methods of StorageAndRefinerAlgorithm, whose evaluate runs the operations. Distance is
 * the absolute difference of the objects' "x" fields. CandidateQuery pairs a k-nearest query with
 * a queue of candidate IDs that is drained one poll at a time. main loads a JSON file, inserts its
 * objects, prints the count, then asks for the 3 nearest to x=2.25 among all loaded IDs.
 */
package teltavo.idstorage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.stream.Collectors;

import messif.bucket.BucketStorageException;
import messif.data.DataObject;
import messif.data.util.StreamDataObjectIterator;
import messif.operation.answer.RankedAnswer;
import messif.operation.crud.InsertOperation;
import messif.operation.crud.answer.InsertAnswer;
import messif.operation.info.ObjectCountOperation;
import messif.operation.info.answer.ObjectCountAnswer;
import messif.operation.params.CandidateIDQueue;
import messif.operation.search.QueryObjectOperation;
import messif.record.Record;
import messif.utility.ExtendedProperties;

/**
 * The library's example, playing the caller: a storage over an in-memory map whose objects are
 * points on the line of their "x" field. Run with the path of a JSON file of objects.
 */
public class MemoryStorageExample extends StorageAndRefinerAlgorithm {

    /**
     * Maps each ID to its stored object. storeObject never replaces an entry, so the first object
     * stored under an ID stays until it is deleted.
     */
    private final Map<String, DataObject> objects = new HashMap<>();

    public MemoryStorageExample() {
        // Objects at x=1 and x=2.25 are 1.25 apart. The configuration starts empty.
        super("memory", (o1, o2) -> Math.abs(x(o1) - x(o2)), new ExtendedProperties());
    }

    /**
     * Reading x as a Number accepts both the integers and the decimals a JSON file yields, then
     * converts to float.
     */
    private static float x(DataObject object) {
        return object.getField("x", Number.class).floatValue();
    }

    @Override
    public DataObject readObject(String id) {
        return objects.get(id);
    }

    @Override
    public Iterator<DataObject> readObjects(Collection<String> ids) {
        // Unknown IDs are dropped, so the iterator can be shorter than ids. The order of ids is
        // kept.
        return ids.stream().map(objects::get).filter(Objects::nonNull).iterator();
    }

    @Override
    public Collection<String> checkIDs(Collection<String> ids) {
        // Keeps the stored IDs in input order, and an ID given twice is kept twice.
        return ids.stream().filter(objects::containsKey).collect(Collectors.toList());
    }

    @Override
    public boolean checkID(String id) {
        return objects.containsKey(id);
    }

    @Override
    public boolean storeObject(String id, DataObject object) throws BucketStorageException {
        // True only when the ID was free. On a duplicate the stored object stays as it was, and
        // the tests expect the insert to report "duplicate".
        return objects.putIfAbsent(id, object) == null;
    }

    @Override
    public DataObject deleteObject(String id) throws BucketStorageException {
        // Gives the removed object, or null when no object had that ID.
        return objects.remove(id);
    }

    @Override
    public int getNumberOfObjects() {
        return objects.size();
    }

    /** A k-nearest query that hands over its candidate IDs. */
    public static class CandidateQuery extends QueryObjectOperation implements CandidateIDQueue {

        private final Queue<String> candidates;

        public CandidateQuery(DataObject queryObject, int k, Record params, Collection<String> candidates) {
            super(queryObject, k, params);
            // Copying into an ArrayDeque lets poll consume IDs without touching the caller's
            // collection. ArrayDeque throws NullPointerException for a null ID.
            this.candidates = new ArrayDeque<>(candidates);
        }

        @Override
        public String poll() {
            // Gives null once every candidate is taken, which ends the refinement loop.
            return candidates.poll();
        }
    }

    public static void main(String[] args) throws Exception {
        MemoryStorageExample storage = new MemoryStorageExample();
        // No mapping file: sketch filtering is off.
        storage.initMappingFromFile("no-mapping.csv", "sketch");
        List<DataObject> objects = new ArrayList<>();
        // args[0] must name a JSON file of objects, each with an _id and a numeric x.
        new StreamDataObjectIterator(args[0]).forEachRemaining(objects::add);
        InsertAnswer inserted = storage.evaluate(new InsertOperation(objects));
        System.out.println("Inserted: " + inserted.getStatuses());
        ObjectCountAnswer count = storage.evaluate(new ObjectCountOperation());
        System.out.println("Stored objects: " + count.count());
        // The query is never inserted, so it cannot appear among its own neighbours.
        DataObject query = new DataObject(Map.of("_id", "query", "x", 2.25));
        // Every loaded ID becomes a candidate, so the query is measured against all stored
        // objects.
        List<String> ids = objects.stream().map(DataObject::getID).collect(Collectors.toList());
        RankedAnswer nearest = storage.evaluate(new CandidateQuery(query, 3, new Record(Map.of()), ids));
        System.out.println("3 nearest to x=2.25:");
        for (RankedAnswer.Ranked ranked : nearest.getAnswer())
            System.out.println("  " + ranked.object().getID() + " at distance " + ranked.distance());
    }
}
