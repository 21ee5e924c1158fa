package eltabex.domain.signals;

/**
 * Output pin carrying a count.
 */
public interface IIntegerOutPin extends IOutPin
{
}
