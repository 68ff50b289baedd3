// Stand-in for the form platform's field metadata: the field's name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
