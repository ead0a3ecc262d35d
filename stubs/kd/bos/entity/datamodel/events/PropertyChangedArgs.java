// Stand-in for the host platform: a field of the model changed.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.standin.Named;

public class PropertyChangedArgs extends EventObject {

    private final Named property;

    public PropertyChangedArgs(Object source, String propertyName) {
        super(source);
        this.property = new Named(propertyName, propertyName);
    }

    public Named getProperty() {
        return property;
    }
}
