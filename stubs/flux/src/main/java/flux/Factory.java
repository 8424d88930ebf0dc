// Stand-in for the commercial workflow engine (not served): only the members that 033 workflow calls.
package flux;

public class Factory {
    public static Factory makeInstance() {
        return new Factory();
    }

    public EngineHelper makeEngineHelper() {
        return new EngineHelper();
    }
}
