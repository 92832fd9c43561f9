/*
 * Tests the operations that StorageAndRefinerAlgorithm evaluates, run through
 * MemoryStorageExample. These cover insert, delete, update, get and count; k-nearest refinement
 * with candidate IDs, field filters and sketch filtering; and join refinement over candidate ID
 * sets. Before each test the four objects a, b, c and d of objects.json are inserted. JUnit
 * creates a new test instance for each test method, so every test starts from a fresh storage.
 * Refinement cost is checked as the change of the named DistanceComputations counter. Two tests
 * subclass the storage to make a read or a store fail.
 */
package teltavo.idstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import messif.bucket.BucketStorageException;
import messif.data.DataObject;
import messif.data.util.StreamDataObjectIterator;
import messif.operation.answer.JoinQueryAnswer;
import messif.operation.answer.RankedAnswer;
import messif.operation.crud.DeleteOperation;
import messif.operation.crud.GetObjectsOperation;
import messif.operation.crud.InsertOperation;
import messif.operation.crud.ModifyingOperation;
import messif.operation.crud.UpdateOperation;
import messif.operation.crud.answer.CRUDAnswer;
import messif.operation.info.ObjectCountOperation;
import messif.operation.info.answer.ObjectCountAnswer;
import messif.operation.params.CandidateIDSetQueue;
import messif.operation.search.JoinOperation;
import messif.operation.search.QueryObjectOperation;
import messif.record.Record;
import messif.statistic.StatisticCounter;
import teltavo.idstorage.MemoryStorageExample.CandidateQuery;

class StorageAndRefinerAlgorithmTest {

    /**
     * The path is relative to the working directory, so the tests must run from the project root.
     */
    static final String OBJECTS = "src/test/resources/objects.json";
    /**
     * The IDs of the four objects in objects.json, used as the full candidate list.
     */
    static final List<String> IDS = List.of("a", "b", "c", "d");
    MemoryStorageExample storage = new MemoryStorageExample();

    /**
     * Takes name/value pairs, so ("_id", "a", "x", 1) gives {_id=a, x=1} in that order. An odd
     * count throws ArrayIndexOutOfBoundsException, and a non-String name throws
     * ClassCastException.
     */
    static DataObject object(Object... fields) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2)
            map.put((String) fields[i], fields[i + 1]);
        return new DataObject(map);
    }

    static List<String> ids(CRUDAnswer answer) {
        return answer.getObjects().stream().map(DataObject::getID).collect(Collectors.toList());
    }

    @BeforeEach
    void insertObjects() throws Exception {
        List<DataObject> objects = new ArrayList<>();
        new StreamDataObjectIterator(OBJECTS).forEachRemaining(objects::add);
        // The answer is ignored here; the later tests rely on all four objects being stored.
        storage.evaluate(new InsertOperation(objects));
    }

    // --- CRUD and count

    @Test
    void insertAnswersInsertedAndDuplicate() throws Exception {
        // "a" is already stored with x=1, so only "e" is new.
        CRUDAnswer answer = storage.evaluate(new InsertOperation(List.of(object("_id", "e", "x", 5), object("_id", "a", "x", 9))));
        assertEquals(List.of("inserted", "duplicate"), answer.getStatuses());
        // The duplicate insert must not overwrite: a keeps x=1, not 9.
        assertEquals(1, storage.readObject("a").getField("x", Integer.class));
    }

    @Test
    void deleteAnswersRemovedObjectOrNotFound() throws Exception {
        // "z" was never stored.
        CRUDAnswer answer = storage.evaluate(new DeleteOperation(List.of(object("_id", "a"), object("_id", "z"))));
        assertEquals(List.of("deleted", "not found"), answer.getStatuses());
        // The answer carries the removed object with all its fields, not just its ID.
        assertEquals("red", answer.getObjects().get(0).getField("color", String.class));
        // 4 stored - 1 deleted = 3.
        assertEquals(3, storage.getNumberOfObjects());
    }

    @Test
    void updateMergesFieldsAndGetShowsThem() throws Exception {
        CRUDAnswer answer = storage.evaluate(new UpdateOperation(List.of(object("_id", "a", "color", "green"), object("_id", "z", "x", 0))));
        assertEquals(List.of("found", "not found"), answer.getStatuses());
        CRUDAnswer got = storage.evaluate(new GetObjectsOperation(List.of(object("_id", "a")), "_id", "x", "color"));
        // The fields are merged: a keeps its x=1 and its color is replaced by green.
        assertEquals(Map.of("_id", "a", "x", 1, "color", "green"), got.getObjects().get(0).getFields());
        // Updating the unknown "z" must not create it, so the count stays 4.
        assertEquals(4, storage.getNumberOfObjects());
    }

    @Test
    void getCutsObjectsToTheFieldsAsked() throws Exception {
        CRUDAnswer answer = storage.evaluate(new GetObjectsOperation(List.of(object("_id", "b"), object("_id", "z")), "color"));
        assertEquals(List.of("found", "not found"), answer.getStatuses());
        // Only the asked field comes back; even _id is dropped.
        assertEquals(Map.of("color", "blue"), answer.getObjects().get(0).getFields());
    }

    @Test
    void getOfDefaultListChecksIDsWithoutReading() throws Exception {
        // Any call to readObject fails the test, so both the insert and the get must get by with
        // the other methods.
        MemoryStorageExample noReads = new MemoryStorageExample() {
            @Override
            public DataObject readObject(String id) {
                throw new AssertionError("read " + id);
            }
        };
        noReads.evaluate(new InsertOperation(List.of(object("_id", "a"))));
        // Only the default field list is asked for, which the storage is expected to answer from
        // ID checks alone.
        CRUDAnswer answer = noReads.evaluate(new GetObjectsOperation(List.of(object("_id", "a"), object("_id", "z")), ModifyingOperation.DEFAULT_LIST));
        assertEquals(List.of("found", "not found"), answer.getStatuses());
        // The not-found "z" is still listed with its ID.
        assertEquals(List.of("a", "z"), ids(answer));
    }

    @Test
    void countAnswersNumberOfObjects() throws Exception {
        ObjectCountAnswer answer = storage.evaluate(new ObjectCountOperation());
        assertEquals(4, answer.count());
    }

    @Test
    void storageErrorEndsTheLoopAndKeepsItsCode() throws Exception {
        MemoryStorageExample failing = new MemoryStorageExample() {
            @Override
            public boolean storeObject(String id, DataObject object) throws BucketStorageException {
                if (id.equals("bad"))
                    throw new BucketStorageException("storage full");
                return super.storeObject(id, object);
            }
        };
        CRUDAnswer answer = failing.evaluate(new InsertOperation(List.of(object("_id", "a"), object("_id", "bad"), object("_id", "c"))));
        // Processing stops at "bad": only "a" is answered and "c" is never stored.
        assertEquals(List.of("a"), ids(answer));
        // The error code is the message of the thrown BucketStorageException.
        assertEquals("storage full", answer.getErrorCode());
        assertEquals(1, failing.getNumberOfObjects());
    }

    // --- Refinement of queries

    RankedAnswer refine(int k, Map<String, Object> params, List<String> candidates) throws Exception {
        // The query sits at x=0 with a one-long sketch {0}, and params becomes the query's Record.
        return storage.evaluate(new CandidateQuery(object("_id", "q", "x", 0, "sketch", new long[] {0}), k, new Record(params), candidates));
    }

    static long distanceComputations() {
        // The counter is fetched by name through a static call, so tests compare values before and
        // after a refinement rather than absolute values.
        return StatisticCounter.getStatistics("DistanceComputations").get();
    }

    @Test
    void refineAnswersKNearestCandidatesAndCountsReads() throws Exception {
        // A mapping file that does not exist turns sketch filtering off.
        storage.initMappingFromFile("no-such-file.csv", "sketch");
        long before = distanceComputations();
        // The candidates come in the order d, z, b, a with k=2. The answer is still nearest first,
        // a at 1 and then b at 2, and the unknown "z" is skipped.
        RankedAnswer answer = refine(2, Map.of(), List.of("d", "z", "b", "a"));
        assertEquals(List.of(new RankedAnswer.Ranked(storage.readObject("a"), 1f), new RankedAnswer.Ranked(storage.readObject("b"), 2f)), answer.getAnswer());
        // Four counted for four candidate IDs, one of which, z, is not stored.
        assertEquals(4, distanceComputations() - before);
    }

    @Test
    void queryWithoutCandidatesIsNotSupported() {
        // A plain QueryObjectOperation has no candidate queue, so no processor takes it.
        assertThrows(UnsupportedOperationException.class, () -> storage.evaluate(new QueryObjectOperation(object("_id", "q"), 1, new Record(Map.of()))));
    }

    @Test
    void filterKeepsOnlyMatchingCandidates() throws Exception {
        storage.initMappingFromFile("no-such-file.csv", "sketch");
        // The nested map becomes the filter. With k=4 every red candidate fits, so the answer
        // holds exactly a and c.
        RankedAnswer answer = refine(4, Map.of("filter", Map.of("color", "red")), IDS);
        assertEquals(List.of("a", "c"), answer.getAnswer().stream().map(r -> r.object().getID()).collect(Collectors.toList()));
    }

    @Test
    void sketchFilterDropsFarSketchesOnceTheAnswerIsWithinARow(@TempDir Path dir) throws Exception {
        // The first line is not a row, and the load is expected to skip it rather than fail.
        Path mapping = Files.writeString(dir.resolve("mapping.csv"), "not a row\n10;4\n");
        storage.initMappingFromFile(mapping.toString(), "sketch");
        storage.initSketches(OBJECTS, "sketch");
        // A second load opens no new jar, so a new descriptor is the objects file left open.
        int openFiles = Path.of("/proc/self/fd").toFile().list().length;
        storage.initSketches(OBJECTS, "sketch");
        assertEquals(openFiles, Path.of("/proc/self/fd").toFile().list().length);
        long before = distanceComputations();
        // After "a", b's sketch differs in 8 bits; c has no sketch, which ends loading, so d has none either.
        RankedAnswer answer = refine(1, Map.of(), IDS);
        assertEquals("a", answer.getAnswer().get(0).object().getID());
        assertEquals(3, distanceComputations() - before);
    }

    @Test
    void sketchFilterIsOffWithoutMappingOrAboveItsRows(@TempDir Path dir) throws Exception {
        storage.initSketches(OBJECTS, "sketch");
        // A one-row mapping set after the sketches are loaded. The test expects it to filter
        // nothing for this query.
        storage.initMappingFromFile(Files.writeString(dir.resolve("mapping.csv"), "0.5;4\n").toString(), "sketch");
        long before = distanceComputations();
        refine(1, Map.of(), IDS);
        // A missing mapping file turns filtering off again.
        storage.initMappingFromFile(dir.resolve("missing.csv").toString(), "sketch");
        refine(1, Map.of(), IDS);
        // Each of the two refinements computes all four distances: 4 + 4 = 8.
        assertEquals(8, distanceComputations() - before);
    }

    // --- Join refinement

    static class CandidateJoin extends JoinOperation implements CandidateIDSetQueue {

        /**
         * Each poll hands out one whole candidate set.
         */
        final Queue<List<String>> sets;
        /**
         * The thread of the last poll, read by the test after evaluate returns.
         */
        Thread pollingThread;

        CandidateJoin(float threshold, List<List<String>> sets) {
            super(threshold);
            this.sets = new ArrayDeque<>(sets);
        }

        @Override
        public List<String> pollSet() {
            pollingThread = Thread.currentThread();
            // Gives null once the sets run out, which ends the join.
            return sets.poll();
        }
    }

    @Test
    void joinAnswersPairsWithinThresholdOnThePool() throws Exception {
        // With a threshold of 1.5, "z" in the first set is not stored and is skipped.
        CandidateJoin join = new CandidateJoin(1.5f, List.of(List.of("a", "b", "z", "d"), List.of("c", "d")));
        JoinQueryAnswer answer = storage.evaluate(join);
        // Pairs are expected set by set: a-b from the first set and c-d from the second, both at
        // 1.0. The other pairs of the first set lie farther than 1.5.
        assertEquals(List.of("a-b:1.0", "c-d:1.0"), answer.stream().map(p -> p.left().getID() + "-" + p.right().getID() + ":" + p.distance()).collect(Collectors.toList()));
        // pollSet ran on a thread other than the test's, so the join is expected to run on the
        // thread pool.
        assertNotSame(Thread.currentThread(), join.pollingThread);
    }

    @Test
    void joinWithoutCandidateSetsIsNotSupported() {
        // A plain JoinOperation has no candidate sets, so no processor takes it.
        assertThrows(UnsupportedOperationException.class, () -> storage.evaluate(new JoinOperation(1f)));
    }
}
