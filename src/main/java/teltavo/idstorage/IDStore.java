package teltavo.idstorage;

import java.util.Collection;
import java.util.Iterator;

import messif.bucket.BucketStorageException;
import messif.data.DataObject;

/**
 * Storage keyed by string IDs. storeObject reports false when the object was not stored, which
 * InsertProcessor reports as a duplicate; deleteObject returns null exactly when nothing was
 * stored under the ID.
 */
public interface IDStore<T extends DataObject> {

    /**
     * Reads an object from the storage.
     * @param id of the stored object
     * @return null if no object is stored
     */
    T readObject(String id);

    /**
     * Reads all objects from the storage that have the given ID counterpart.
     * For complex data structures, the objects denoting the structure are returned.
     * @param ids collection of IDs
     * @return iterator of the stored DataObjects. If any ID was not found, it is omitted
     */
    Iterator<T> readObjects(Collection<String> ids);
    
    /**
     * Returns all IDs from given collection which are stored. 
     * @param ids
     * @return Subset of the given set, containing the IDs present in this storage.
     */
    Collection<String> checkIDs(Collection<String> ids);

    /**
     * Checks if the given raw object ID exists in the storage.
     * In the case of the complex data structures, the raw ID must be given.
     * @param id simple or raw ID
     * @return if the ID exists in the storage.
     */
    boolean checkID(String id);
    
    /**
     * Stores one object in the storage.
     * The specified ID will be used.
     * @param id
     * @param object
     * @return true if the object was stored so
     * @throws BucketStorageException  if there was some error while storing the object
     */
    boolean storeObject(String id, T object) throws BucketStorageException;
    
    /**
     * Deletes the object with given ID from the storage
     * @param id
     * @return deleted object, null iff no object with the ID is stored
     * @throws BucketStorageException if there was some error while deleting the object
     */
    T deleteObject(String id) throws BucketStorageException;

    /**
     * Counts number of objects managed by this algorithm.
     * @return number of objects
     */
    public int getNumberOfObjects();

}
