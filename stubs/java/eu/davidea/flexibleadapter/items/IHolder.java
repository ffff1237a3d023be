// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.items.IHolder (the served 5.1.0 is AndroidX-only).
package eu.davidea.flexibleadapter.items;

/**
 * An item that wraps a model object.
 */
public interface IHolder<Model> {

    Model getModel();
}
