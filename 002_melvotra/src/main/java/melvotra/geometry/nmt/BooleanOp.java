/*
 * Subtracts model B from model A by cloning both, tagging A's faces with id Integer.MAX_VALUE-1
 * and B's with Integer.MAX_VALUE, and merging them into one model. Faces to delete are chosen by
 * which inputs are solids. If no deletion touches A's faces and no face found only in B survives,
 * modelA itself is returned. Otherwise the chosen faces are deleted from the merged model, the two
 * temporary ids are stripped, and that model is returned.
 */
package melvotra.geometry.nmt;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class BooleanOp {
    public static Model subtract(Model modelA, boolean solidA, Model modelB,
            boolean solidB) {
        // A solid minus a non-solid leaves A unchanged, and the input object itself is returned,
        // not a copy.
        if (solidA && solidB == false) {
            return modelA;
        } else {
            // These two reserved ids record where each merged face came from; a face carrying both
            // is treated as a contact face in isDeleteFace.
            int aGroup = Integer.MAX_VALUE - 1;
            int oGroup = Integer.MAX_VALUE;

            Model model = (Model) modelA.clone();
            model.addGroupId(aGroup);

            Model tOther = (Model) modelB.clone();
            tOther.addGroupId(oGroup);
            model.merge(tOther);

            ArrayList<Face> deletions = new ArrayList<Face>();

            if (solidA && solidB) {
                for (Face f : model.getFaces()) {
                    if (isDeleteFace(modelA, modelB, aGroup, oGroup, model, f)) {
                        deletions.add(f);
                    }
                }
            } else if (solidA == false && solidB) {
                // Surface A minus solid B: every face from B goes, along with each face of A whose
                // sample point lies inside B.
                for (Face f : model.getFaces()) {
                    if ((f.partOfGroup(oGroup) == true)
                            || ((f.partOfGroup(aGroup) == true) && (NmtUtil
                                    .faceInSolid(modelB, model, f) == true))) {
                        deletions.add(f);
                    }
                }
            } else {
                // Two surfaces: only B's faces are removed, and A's faces stay whole.
                assert solidA == false && solidB == false;
                for (Face f : model.getFaces()) {
                    if (f.partOfGroup(oGroup)) {
                        deletions.add(f);
                    }
                }
            }

            boolean compDeletions = false;
            // Becomes true once the result is known to differ from A.
            for (Face f : deletions) {
                if (f.partOfGroup(aGroup)) {
                    compDeletions = true;
                    break;
                }
            }
            // check if tool surface borders comp.
            if (compDeletions == false) {
                // Even with no face of A deleted, a face found only in B that survives would
                // remain in the result, so the merged model must still be returned.
                for (Face f : model.getFaces()) {
                    if ((f.partOfGroup(oGroup))
                            && (f.partOfGroup(aGroup) == false)
                            && (deletions.contains(f) == false)) {
                        compDeletions = true;
                        break;
                    }
                }
            }

            if (compDeletions == false) {
                return modelA;
            }

            for (Face f : deletions) {
                model.deleteFace(f, true, true);
            }

            model.removeGroupIds(aGroup, oGroup);

            return model;
        }
    }

    /**
     * A face only in B is deleted when it lies outside A, and a face only in A when it lies inside
     * B. For a shared face, a point nudged 2e-06 along the plane normal is tested, and the face is
     * deleted when A and B both contain it or neither does. Example: the point is inside A but not
     * B, so contains gives true != false and the face stays.
     */
    private static boolean isDeleteFace(Model modelA, Model modelB, int aGroup,
            int oGroup, Model model, Face f) {
        boolean aOther = f.partOfGroup(oGroup);
        boolean comp = f.partOfGroup(aGroup);

        if ((aOther && !comp && (NmtUtil.faceInSolid(modelA, model, f) == false))
                || ((aOther == false) && comp && (NmtUtil.faceInSolid(modelB,
                        model, f)))) {
            return true;
        }

        if (aOther && comp) {
            /*
             * need to check contact faces for overlap
             */
            Point3d p = model.findPointInFace(f);
            // No interior sample point could be found, so the face is kept.
            if (p == null) {
                return false;
            }

            Vector3d n = f.plane.getNormal();
            n.scale(2e-06);
            p.add(n);

            return modelA.contains(p) == modelB.contains(p);
        }

        return false;
    }
}
