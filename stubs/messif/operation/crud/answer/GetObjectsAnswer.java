// Stand-in for the messif framework's class GetObjectsAnswer.
package messif.operation.crud.answer;

public class GetObjectsAnswer extends CRUDAnswer {
}
