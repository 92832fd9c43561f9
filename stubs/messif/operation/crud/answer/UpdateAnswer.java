// Stand-in for the messif framework's class UpdateAnswer.
package messif.operation.crud.answer;

public class UpdateAnswer extends CRUDAnswer {
}
