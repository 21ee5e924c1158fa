package eltabex.legacy_2006_2.melvotra.io.nativexfer;

/**
 * A stream an object writes its native data to.
 */
public interface INativeStream
{
}
