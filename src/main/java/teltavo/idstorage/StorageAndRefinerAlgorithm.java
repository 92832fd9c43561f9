/*
 * Serves as a storage back end that answers insert, delete, update, get, count,
 * candidate-refinement and join-refinement operations by mapping each onto the abstract IDStore
 * methods that concrete subclasses implement. registerProcessors binds each operation type to an
 * inner processor class, and the CRUD processors walk the operation's objects one at a time
 * through a shared helper that collects the answer. Refinement can prune candidates before reading
 * them by comparing long-array sketches with Hamming distance. That pruning reads state set by
 * initSketches and initMappingFromFile, so both must run before refine queries whenever the
 * mapping file is non-empty.
 */
package teltavo.idstorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import messif.algorithm.Algorithm;
import messif.bucket.BucketStorageException;
import messif.data.DataObject;
import messif.data.util.DataObjectList;
import messif.data.util.StreamDataObjectIterator;
import messif.distance.DistanceFunc;
import messif.distance.impl.HammingDistanceLongs;
import messif.distance.impl.SecondaryFilteringByHammingDistanceFunction;
import messif.operation.answer.JoinQueryAnswer;
import messif.operation.answer.RankedAnswer;
import messif.operation.crud.CRUDOperation;
import messif.operation.crud.DeleteOperation;
import messif.operation.crud.GetObjectsOperation;
import messif.operation.crud.InsertOperation;
import messif.operation.crud.ModifyingOperation;
import messif.operation.crud.UpdateOperation;
import messif.operation.crud.answer.CRUDAnswer;
import messif.operation.crud.answer.DeleteAnswer;
import messif.operation.crud.answer.GetObjectsAnswer;
import messif.operation.crud.answer.InsertAnswer;
import messif.operation.crud.answer.UpdateAnswer;
import messif.operation.info.ObjectCountOperation;
import messif.operation.info.answer.ObjectCountAnswer;
import messif.operation.params.CandidateIDQueue;
import messif.operation.params.CandidateIDSetQueue;
import messif.operation.processing.ProcessorConfiguration;
import messif.operation.processing.impl.OneStepProcessor;
import messif.operation.processing.impl.RefineJoinProcessorBase;
import messif.operation.processing.impl.RefineProcessorBase;
import messif.operation.search.JoinOperation;
import messif.operation.search.QueryObjectOperation;
import messif.record.Record;
import messif.statistic.StatisticCounter;
import messif.utility.ExtendedProperties;

import teltavo.filter.DataObjectCondition;
import teltavo.filter.SelectionCondition;

/**
 * Extension of Algorithm.
 * Algorithm that implements Coordinator for concrete storage. Also refined
 * processor is implemented in the abstract class.
 */
public abstract class StorageAndRefinerAlgorithm extends Algorithm implements IDStore<DataObject> {

    /**
     * Passed to every refine and join processor as the distance used when none is chosen by the
     * operation.
     */
    protected final DistanceFunc<DataObject> defaultDistanceFunc;

    /**
     * Keyed by each object's "_id" field; holds the sketch compared against the query sketch
     * during refinement.
     */
    private transient Map<String, long[]> sketches;
    /**
     * Set by both init methods; the last call decides which field is read from the query object in
     * RefineProcessor.getObject.
     */
    private transient String sketchFieldName;

    public StorageAndRefinerAlgorithm(String algorithmName, DistanceFunc<DataObject> defaultDistanceFunc, ExtendedProperties configuration) throws IllegalArgumentException {
        super(algorithmName, configuration);
        this.defaultDistanceFunc = defaultDistanceFunc;
    }

    /**
     * Fills a map of sketches of objects.
     * @param jsonFilePath path to the file with objects in JSON
     * @param sketchFieldName {@code Record} field name of sketches
     * @throws IllegalArgumentException
     * @throws IOException 
     */
    public final void initSketches(String jsonFilePath, String sketchFieldName) throws IllegalArgumentException, IOException {
        // A fresh map on each call, so sketches from an earlier call are discarded rather than
        // merged.
        sketches = new HashMap<>();
        this.sketchFieldName = sketchFieldName;
        try (StreamDataObjectIterator it = new StreamDataObjectIterator(jsonFilePath)) {
            int counter = 0;
            while (it.hasNext()) {
                counter ++;
                DataObject obj = it.next();
                String key = obj.getField("_id", String.class);
                // Loading stops at the first object that lacks this field, so objects after it in
                // the file get no sketch and are never pruned.
                long[] sketch = obj.getField(sketchFieldName, long[].class);
                if (sketch == null) {
                    Logger.getLogger(StorageAndRefinerAlgorithm.class.getName()).log(Level.INFO, "No sketch of given length. Breaking.");
                    break;
                }
                sketches.put(key, sketch);
                // Logs progress every 10,000 objects read, counting the object that was just
                // stored.
                if (counter % 10000 == 0) Logger.getLogger(StorageAndRefinerAlgorithm.class.getName()).log(Level.INFO, "Loaded {0} sketches.", counter);
            }
        }
    }

    private final transient HammingDistanceLongs hamDistFunc = new HammingDistanceLongs();

    /**
     * Sorted lookup table of answer radii; RefineProcessor binary-searches it, so the file must
     * list radii in ascending order.
     */
    private transient float[] primDistsThreshold;
    /**
     * Parallel to primDistsThreshold: the entry at the same index is the Hamming-distance cutoff
     * used for that radius.
     */
    private transient int[] hamDistsThresholds;

    @SuppressWarnings({"unchecked", "ConvertToTryWithResources"})
    public final void initMappingFromFile(String csvMappingFile, String sketchFieldName) {
        this.sketchFieldName = sketchFieldName;
        BufferedReader br = null;
        // Column buffers: index 0 collects radii and index 1 collects Hamming cutoffs, parsed only
        // after the whole file is read.
        List<String>[] strings = new List[2];
        strings[0] = new  ArrayList<>();
        strings[1] = new  ArrayList<>();
        try {
            if (new File(csvMappingFile).exists()) {
                br = new BufferedReader(new FileReader(csvMappingFile));
                // the end of the file is detected by the null line
                try {
                    String line;
                    while (true) {
                        line = br.readLine();
                        String[] split = line.split(";");
                        // Lines that do not split into exactly two fields on ';' are skipped, so
                        // headers or blank lines do not shift the columns.
                        if (split.length == 2) {
                            strings[0].add(split[0]);
                            strings[1].add(split[1]);
                        }
                    }
                } catch (NullPointerException ex) {
                    // Parsing happens here, once reading has ended; a value that is not a valid
                    // number throws NumberFormatException, which is not caught here.
                    primDistsThreshold = new float[strings[0].size()];
                    hamDistsThresholds = new int[strings[0].size()];
                    for (int i = 0; i < strings[0].size(); i++) {
                        primDistsThreshold[i] = Float.parseFloat(strings[0].get(i));
                        hamDistsThresholds[i] = Integer.parseInt(strings[1].get(i));
                    }
                }
            } else {
                // A missing file yields empty tables, which turns sketch pruning off because pos <
                // 0 is never true in getObject.
                primDistsThreshold= new float[0];
                hamDistsThresholds= new int[0];
            }
        } catch (IOException ex) {
            Logger.getLogger(SecondaryFilteringByHammingDistanceFunction.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(SecondaryFilteringByHammingDistanceFunction.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    


    @Override
    protected void registerProcessors() {
        super.registerProcessors();
        // Register all default CRUD operations
        handler.register(ProcessorConfiguration.create(InsertOperation.class, InsertAnswer.class).withProcessor(operation -> new InsertProcessor(operation)).build()); //insert
        handler.register(ProcessorConfiguration.create(DeleteOperation.class, DeleteAnswer.class).withProcessor(operation -> new DeleteProcessor(operation)).build()); //delete
        handler.register(ProcessorConfiguration.create(UpdateOperation.class, UpdateAnswer.class).withProcessor(operation -> new UpdateProcessor(operation)).build()); //update
        // When the requested fields equal ModifyingOperation.DEFAULT_LIST only existence is
        // checked through checkID; any other field list needs the stored objects, so readObject is
        // used.
        handler.register(ProcessorConfiguration.create(GetObjectsOperation.class, GetObjectsAnswer.class).withProcessor(op -> {
            if (Arrays.deepEquals(ModifyingOperation.DEFAULT_LIST, op.fieldsToReturn()))
                return new CheckObjectsProcessor(op);
            else
                return new GetObjectsProcessor(op);
        }).build()); //getObjects
        // Object counting is registered to run sequentially, because a single getNumberOfObjects
        // call answers it.
        handler.register(ProcessorConfiguration.create(ObjectCountOperation.class, ObjectCountAnswer.class).withProcessor(operation -> new GetCountProcessor(operation)).executeSequential().build());

        //Hledani skrze referenci            
        // --- Question answering processors
        handler.register(ProcessorConfiguration.create(QueryObjectOperation.class, RankedAnswer.class)
                .withProcessor(op -> {
                    // Only queries that carry a candidate ID queue can be refined here; for other
                    // queries no processor is returned.
                    if (op instanceof CandidateIDQueue)
                        return new RefineProcessor(op, (CandidateIDQueue) op, defaultDistanceFunc);
                    else
                        return null;
                })
                .build());
        // Join processors
        handler.register(ProcessorConfiguration.create(JoinOperation.class, JoinQueryAnswer.class)
                .withProcessor(op -> {
                    // Join operations need a queue of candidate ID sets; the resulting processors
                    // run in parallel on the algorithm's threadPool.
                    if (op instanceof CandidateIDSetQueue)
                        return new JoinRefineProcessor(op, (CandidateIDSetQueue) op, defaultDistanceFunc);
                    else
                        return null;
                })
                .executeParallel(threadPool)
                .build());
    }

    

    /**
     * Shared base for the CRUD processors: process feeds each object of the operation to
     * processObject, and finish returns the answer that the helper has built up.
     */
    protected abstract class CRUDProcessor<O extends CRUDOperation, A extends CRUDAnswer> extends OneStepProcessor<O, A> {

        final CRUDOperation.Helper<O, A> helper;

        public CRUDProcessor(O operation, CRUDOperation.Helper<O, A> helper) {
            super(operation);
            this.helper = helper;
        }

        @Override
        public A finish() {
            return helper.getAnswer();
        }

        /**
         * {@inheritDoc}
         * This implementation calls {@link #processObject(messif.data.DataObject)} for each
         * of the objects in the operation.
         * @throws Exception if something fails inside the processing
         */
        @Override
        protected void process() throws Exception {
            try {
                for (DataObject dataObject : operation.getObjects()) {
                    processObject(dataObject);
                }
            } catch (BucketStorageException ex) {
                // A storage error ends the loop at the failing object, so the objects after it are
                // left unprocessed; its error code is recorded in the answer instead of being
                // thrown.
                helper.errorCodeHelper.updateErrorCode(ex.getErrorCode());
            }
        }

        /**
         * Process one {@code dataObject}, probably with help of {@link #helper},
         * and adds the result to the currently processed {@link #operation}.
         * @param dataObject the object to process
         * @throws BucketStorageException if there was an error while storing the object
         */
        protected abstract void processObject(DataObject dataObject) throws BucketStorageException;

    }

    protected class InsertProcessor extends CRUDProcessor<InsertOperation, InsertAnswer> {

        public InsertProcessor(InsertOperation operation) {
            super(operation, new InsertOperation.Helper(operation));
        }

        @Override
        protected void processObject(DataObject dataObject) throws BucketStorageException {
            // storeObject returning false is reported as a duplicate, so the answer depends on
            // each store deciding when an ID is already present.
            helper.objectProcessed(dataObject, storeObject(dataObject.getID(), dataObject) ? InsertAnswer.OBJECT_INSERTED : InsertAnswer.OBJECT_DUPLICATE);
        }
    }

    protected class DeleteProcessor extends CRUDProcessor<DeleteOperation, DeleteAnswer> {

        public DeleteProcessor(DeleteOperation operation) {
            super(operation, new DeleteOperation.Helper(operation));
        }

        @Override
        protected void processObject(DataObject dataObject) throws BucketStorageException {
            DataObject deleted;
            // The answer reports the removed object as it was stored, not the request object,
            // which may carry only an ID.
            if ((deleted = deleteObject(dataObject.getID())) != null) {
                helper.objectProcessed(deleted, DeleteAnswer.OBJECT_DELETED);
            } else {
                helper.objectProcessed(dataObject, CRUDAnswer.OBJECT_NOT_FOUND);
            }
        }
    }

    protected class UpdateProcessor extends CRUDProcessor<UpdateOperation, UpdateAnswer> {

        public UpdateProcessor(UpdateOperation operation) {
            super(operation, new UpdateOperation.Helper(operation));
        }

        @Override
        protected void processObject(DataObject dataObject) throws BucketStorageException {
            DataObject originalObject, updatedObject;
            // An update is a delete followed by a store under the same ID; an object that is not
            // stored is reported as not found and nothing is stored.
            if ((originalObject = deleteObject(dataObject.getID())) != null) {
                // The helper merges the request's fields into the removed original to build the
                // object that is stored again.
                updatedObject = ((UpdateOperation.Helper) helper).updateOneObject(originalObject, dataObject);
                storeObject(dataObject.getID(), updatedObject);
                helper.objectProcessed(updatedObject, CRUDAnswer.OBJECT_FOUND);
            } else {
                helper.objectProcessed(dataObject, CRUDAnswer.OBJECT_NOT_FOUND);
            }
        }
        
    }

    protected class GetObjectsProcessor  extends CRUDProcessor<GetObjectsOperation, GetObjectsAnswer> {

        public GetObjectsProcessor(GetObjectsOperation operation) {
            super(operation, new GetObjectsOperation.Helper(operation));
        }

        @Override
        protected void processObject(DataObject dataObject) throws BucketStorageException {
            DataObject object;
            if ((object = readObject(dataObject.getID())) != null) {
                helper.objectProcessed(object, CRUDAnswer.OBJECT_FOUND);
            } else {
                helper.objectProcessed(dataObject, CRUDAnswer.OBJECT_NOT_FOUND);
            }
        }
    }

    protected class CheckObjectsProcessor extends GetObjectsProcessor {

        public CheckObjectsProcessor(GetObjectsOperation operation) {
            super(operation);
        }

        @Override
        protected void processObject(DataObject dataObject) throws BucketStorageException {
            // The request object itself goes into the answer, as no stored object is read; only
            // its ID is looked up.
            helper.objectProcessed(dataObject, checkID(dataObject.getID()) ? CRUDAnswer.OBJECT_FOUND : CRUDAnswer.OBJECT_NOT_FOUND);
        }
    }

    protected class GetCountProcessor extends OneStepProcessor<ObjectCountOperation, ObjectCountAnswer> {

        final ObjectCountOperation.Helper helper;

        public GetCountProcessor(ObjectCountOperation operation) {
            super(operation);
            this.helper = new ObjectCountOperation.Helper();
        }

        @Override
        protected void process() throws Exception {
            helper.addToAnswer(getNumberOfObjects());
        }

        @Override
        public ObjectCountAnswer finish() {
            return helper.getAnswer();
        }
    }

    //Hledani skrze referenci
    // --- Question answering processors
    protected class RefineProcessor extends RefineProcessorBase {

        /**
         * Null when the query has no "filter" parameter, in which case every read candidate is
         * kept.
         */
        final SelectionCondition<DataObject> filterCondition;

        protected RefineProcessor(QueryObjectOperation query, CandidateIDQueue candidateIDQueue, DistanceFunc<DataObject> defaultDistanceFunc) {
            super(query, candidateIDQueue, defaultDistanceFunc);
            if (query.getParams().containsField("filter"))
                filterCondition = DataObjectCondition.valueOf(query.getParams().getField("filter", Record.class));
            else
                filterCondition = null;
        }

        @Override
        protected DataObject getObject(@Nonnull String id) {
            // sketch-based filtering: skip candidates whose Hamming distance exceeds the threshold for the current answer radius
            int pos = Arrays.binarySearch(primDistsThreshold, helper.getAnswerThreshold());
            if (pos < 0)
                pos = -pos - 1;
            // A radius above the last table entry, such as 3.0 in the example above, gives pos 3,
            // which equals the length, so no candidate is pruned.
            if (pos < hamDistsThresholds.length) {
                long[] skQuery = ((QueryObjectOperation) getOperation()).getQueryObject().getField(sketchFieldName, long[].class);
                long[] sk = sketches.get(id);
                // Pruning needs sketches on both sides; a candidate or query without one is always
                // read from storage.
                if (skQuery != null && sk != null) {
                    float hamDist = hamDistFunc.getDistance(skQuery, sk);
                    // A candidate whose Hamming distance equals the cutoff is also dropped;
                    // returning null keeps it out of the answer without reading it.
                    if (hamDist >= hamDistsThresholds[pos]) {
                        return null;
                    }
                }
            }

            DataObject dataObject = readObject(id);
            // The filter runs only on objects that were found; a null from readObject is returned
            // unchanged.
            if (filterCondition != null && dataObject != null && !filterCondition.matches(dataObject))
                return null;
            // Counted after sketch pruning and filtering, so pruned or filtered-out candidates add
            // nothing to this statistic.
            StatisticCounter.getStatistics("DistanceComputations").add();
            return dataObject;
        }
    }

    protected class JoinRefineProcessor extends RefineJoinProcessorBase {

        protected JoinRefineProcessor(JoinOperation operation, CandidateIDSetQueue candidateIDSetQueue, DistanceFunc<DataObject> defaultDistanceFunc) {
            super(operation, candidateIDSetQueue, defaultDistanceFunc);
        }

        @Override
        protected List<DataObject> getObjects(List<String> ids) {
            // readObjects leaves out IDs that are not stored, so the list can be shorter than ids
            // and its positions need not match theirs.
            return new DataObjectList<>(readObjects(ids));
        }
    }
}
