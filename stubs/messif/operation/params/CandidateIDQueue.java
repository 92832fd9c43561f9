// Stand-in for the messif framework's interface CandidateIDQueue: poll() gives null when no candidate is left.
package messif.operation.params;

public interface CandidateIDQueue {

    String poll();
}
