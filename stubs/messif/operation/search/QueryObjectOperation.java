// Stand-in for the messif framework's class QueryObjectOperation: the k nearest objects to a query object.
package messif.operation.search;

import messif.data.DataObject;
import messif.record.Record;

public class QueryObjectOperation {

    private final DataObject queryObject;
    private final int k;
    private final Record params;

    public QueryObjectOperation(DataObject queryObject, int k, Record params) {
        this.queryObject = queryObject;
        this.k = k;
        this.params = params;
    }

    public DataObject getQueryObject() {
        return queryObject;
    }

    public int getK() {
        return k;
    }

    public Record getParams() {
        return params;
    }
}
