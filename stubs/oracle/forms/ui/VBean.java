// Stand-in for the Oracle Forms runtime's VBean, which no registry serves: it handles no property
// itself, so whatever the bean passes on is not set and reads as null.
package oracle.forms.ui;

import oracle.forms.properties.ID;

public class VBean
{
    public boolean setProperty(ID property, Object value)
    {
        return false;
    }

    public Object getProperty(ID property)
    {
        return null;
    }
}
