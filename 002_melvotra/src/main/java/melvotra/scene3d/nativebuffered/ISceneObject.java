package melvotra.scene3d.nativebuffered;

/**
 * A displayable object of a scene that has a place in it.
 */
public interface ISceneObject extends IDisplayable
{
}
