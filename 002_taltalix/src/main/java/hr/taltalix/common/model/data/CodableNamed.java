package hr.taltalix.common.model.data;

/**
 * Interface for named objects that can have a unique code associated to them.
 */
public interface CodableNamed extends Codable, Named {
}
