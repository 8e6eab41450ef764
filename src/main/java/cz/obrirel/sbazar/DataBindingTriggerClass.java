/*
 * An empty public class with no fields, methods or behaviour.
 */
package cz.obrirel.sbazar;

public class DataBindingTriggerClass {
}
