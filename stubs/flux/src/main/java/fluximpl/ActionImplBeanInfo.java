// Stand-in for the commercial workflow engine (not served): only the members that 033 workflow calls.
package fluximpl;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ActionImplBeanInfo extends SimpleBeanInfo {
    public static final String CATEGORY = "category";

    /** The base action has no designer-visible properties. */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return new PropertyDescriptor[0];
    }

    /** Files the described bean under a category of the designer's palette; null leaves it uncategorized. */
    protected void setCategory(BeanDescriptor bd, String category) {
        if (category != null) {
            bd.setValue(CATEGORY, category);
        }
    }
}
