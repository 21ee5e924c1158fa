package eltabex.domain.signals;

/**
 * In pin taking counts.
 */
public interface IIntegerInPin extends IInPin
{
}
