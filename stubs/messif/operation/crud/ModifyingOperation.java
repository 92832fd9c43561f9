// Stand-in for the messif framework's class ModifyingOperation.
package messif.operation.crud;

public interface ModifyingOperation {

    String[] DEFAULT_LIST = {"_id"};
}
