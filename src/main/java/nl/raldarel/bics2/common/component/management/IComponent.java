package nl.raldarel.bics2.common.component.management;

/**
 * A component of the program, the owner of the listeners it adds to events.
 */
public interface IComponent {
}
