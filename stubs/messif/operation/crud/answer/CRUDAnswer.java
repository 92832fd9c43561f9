// Stand-in for the messif framework's class CRUDAnswer: each object with its status, and the error code if one was set.
package messif.operation.crud.answer;

import java.util.ArrayList;
import java.util.List;

import messif.data.DataObject;

public class CRUDAnswer {

    public static final String OBJECT_FOUND = "found";
    public static final String OBJECT_NOT_FOUND = "not found";

    private final List<DataObject> objects = new ArrayList<>();
    private final List<String> statuses = new ArrayList<>();
    private String errorCode;

    public void add(DataObject object, String status) {
        objects.add(object);
        statuses.add(status);
    }

    public void updateErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public List<DataObject> getObjects() {
        return objects;
    }

    public List<String> getStatuses() {
        return statuses;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
