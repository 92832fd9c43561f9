// Stand-in for the messif framework's class ObjectCountAnswer.
package messif.operation.info.answer;

public record ObjectCountAnswer(int count) {
}
