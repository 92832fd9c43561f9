// Stand-in for the messif framework's class DeleteAnswer.
package messif.operation.crud.answer;

public class DeleteAnswer extends CRUDAnswer {

    public static final String OBJECT_DELETED = "deleted";
}
