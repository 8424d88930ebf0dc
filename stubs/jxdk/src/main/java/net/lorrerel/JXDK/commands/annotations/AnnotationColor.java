/* Stand-in for the client SDK's annotation colours; the native name is the editor's colour word. */
package net.lorrerel.JXDK.commands.annotations;

public enum AnnotationColor {
    UNDEFINED(""), RED("Red"), GREEN("Green"), BLUE("Blue"), CYAN("Cyan"), MAGENTA("Magenta"), YELLOW("Yellow"),
    BLACK("Black"), WHITE("White");

    private final String nativeName;

    AnnotationColor(String nativeName) {
        this.nativeName = nativeName;
    }

    public String getNativeName() {
        return nativeName;
    }

    /** The colour of an editor colour word (any case), UNDEFINED when none matches. */
    public static AnnotationColor fromNativeName(String name) {
        for (AnnotationColor c : values()) {
            if (c.nativeName.equalsIgnoreCase(name)) {
                return c;
            }
        }
        return UNDEFINED;
    }
}
