package com.dratetro.workgroup.abplugins.interfaces;

public class AvQueryProject {
    /**
     * Converts an SQL LIKE pattern into a regular expression
     * 
     * @param inStr the sql version of the search name
     * @return a regexp version of the name
     */
    public static String toRegExp(String inStr) {
        // Examples: "ab%" becomes "^ab.*", "%ab_" becomes "ab.$", and "a%b" becomes "^a.*b$". Null
        // or empty input gives "".
        String result = inStr;
        if ((null != result) && (0 != result.length())) {
            // Characters with a meaning in regular expressions are matched literally.
            result = result.replaceAll("([\\\\.\\[\\]{}()*+?^$|])", "\\\\$1");
            // First character should start the line, except if it is a '%' sign, which mean any characters then.
            if (result.charAt(0) == '%') {
                result = result.replaceFirst("^%", "");
            } else {
                result = result.replaceFirst("^", "^");
            }
            if (result.endsWith("%")) {
                result = result.replaceAll("%$", ".*");
            } else {
                StringBuffer sb = new StringBuffer(result);
                sb.append('$');
                result = sb.toString();
            }
            // Any '%' within the string identify any characters.
            result = result.replaceAll("%", ".*");
            // Any '_' within the string identify any single character.
            result = result.replace('_', '.');
        } else {
            result = "";
        }
        return result;
    }

}
