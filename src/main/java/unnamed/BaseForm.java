package unnamed;

/**
 * Base of the item form screens. It is a {@link BaseScreen} under another name and shares its
 * static texts, presenter and commands.
 */
public abstract class BaseForm extends BaseScreen {
}
