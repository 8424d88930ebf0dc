// Stand-in for the commercial workflow engine (not served): only the members that 033 workflow calls.
package flux;

public class EngineException extends Exception {
    private static final long serialVersionUID = 1L;

    public EngineException(String message) {
        super(message);
    }
}
