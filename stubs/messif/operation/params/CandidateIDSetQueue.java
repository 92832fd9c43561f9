// Stand-in for the messif framework's interface CandidateIDSetQueue: pollSet() gives null when no set is left.
package messif.operation.params;

import java.util.List;

public interface CandidateIDSetQueue {

    List<String> pollSet();
}
