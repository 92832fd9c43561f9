// Stand-in for the messif framework's class InsertAnswer.
package messif.operation.crud.answer;

public class InsertAnswer extends CRUDAnswer {

    public static final String OBJECT_INSERTED = "inserted";
    public static final String OBJECT_DUPLICATE = "duplicate";
}
