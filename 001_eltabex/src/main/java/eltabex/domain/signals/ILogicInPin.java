package eltabex.domain.signals;

/**
 * In pin taking true/false states.
 */
public interface ILogicInPin extends IInPin
{
}
