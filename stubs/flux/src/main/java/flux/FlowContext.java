// Stand-in for the commercial workflow engine (not served): only the members that 033 workflow calls.
package flux;

/** The context an action or trigger executes in. */
public interface FlowContext {
}
