package eltabex.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.swing.JOptionPane;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.Intl;
import eltabex.PyroPrefs;
import eltabex.EltaBex;

import melvotra.gui.Application;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;

/**
 * Helpers for writing .pov raytracing data and rendering via MegaPOV.
 */
public class POVRayWriter
{
	private static final String nl = System.getProperty("line.separator");

	public static void writePOVRayFile(EltaBex eltaBex, String fileName, int w, int h, boolean antialias, boolean overlapLabels, boolean writeFloor){
	}

	/**
	 * Returns right, up and view for a perspective camera, plus a position for an orthographic
	 * one. Any other camera type gives null.
	 */
	private static Vector3d[] getPOVRayCamVecs(Camera cam, double w, double h) {
		//POV ray puts the UR vector in the corner for square images
		//	In our camera coordinates, we determine what that vector should be (normalized)
		//	such that it moves up and across our screen appropriately and the components are
		//	divided by w or h.

		if (cam instanceof PerspectiveCamera) {

			PerspectiveCamera myCam = (PerspectiveCamera)cam;
			double fovy = myCam.getFOV();
			double zoom = myCam.getZoom();
			Point2d zoomLoc = myCam.getZoomLoc();
			double d = myCam.getNearClip();

			// Visible height at the near clip plane. For example, fovy=π/2, d=1, zoom=1 gives
			// vH=2.
			double vH = 2*Math.tan(fovy*0.5)*d/zoom;
			// Keeps the image aspect ratio; w=800, h=600 with vH=2 gives vW≈2.67.
			double vW = vH*w/h;

			//Get the right and up vectors and shift them around to get the correct POVray camera vectors
			Vector3d right = myCam.getRightVector();
			right.normalize();
			right.scale(vW);

			Vector3d up = myCam.getUpVector();
			up.normalize();
			up.scale(vH);

			//Get the view vector and put the point at the focal point
			//	(scale view vector to distance d, shift to the zoom location)
			Vector3d view = myCam.getViewVector();
			view.normalize();
			view.scale(d);

			Point3d focalPt = new Point3d();
			focalPt.add(myCam.getPosition(), view);

			// This moves the focal point itself, by the camera's zoom offset, before the view
			// vector is rebuilt from it.
			myCam.translateEye(focalPt, new Vector3d(zoomLoc.x, zoomLoc.y, 0));

			//now, have focal point, get our view vector
			view.sub(focalPt, myCam.getPosition());

			// scale by the inverse of the length of up to unitize the up vector
			double uLen = 1/up.length();
			// Dividing by |up| makes up unit length and keeps the right-to-up ratio equal to w/h.
			right.scale(uLen); up.scale(uLen); view.scale(uLen);

			return new Vector3d[]{ right, up, view };
		}
		if (cam instanceof OrthoCamera) {
			OrthoCamera myCam = (OrthoCamera)cam;

			//get our view, up and right vectors (not normalized necessarily)
			Vector3d view = myCam.getViewVector(myCam.getReference());
			Vector3d up = myCam.getUpVector();
			Vector3d right = myCam.getRightVector();

			// get our camera parameters to go from the view vector to our 3d lookAt point (reference)
			double scale = myCam.getSubjectSize();
            double zoom = myCam.getZoom();
            Point2d zoomLoc = myCam.getZoomLoc();
            double nearClip = myCam.getNearClip();

			// The ortho view height is the subject size divided by zoom.
			double viewHeight = scale/zoom;
			double viewWidth = viewHeight*w/h;

			right.normalize();
			right.scale(viewWidth);

			up.normalize();
			up.scale(viewHeight);

			view.normalize();
			view.scale(nearClip);

			Point3d focalPt = new Point3d();
			focalPt.add(myCam.getPosition(), view);

			myCam.translateEye(focalPt, new Vector3d(zoomLoc.x, zoomLoc.y, 0));

			//position the camera at focal point minus (up x right), then halve the view vector
			view.cross(up, right);

			Vector3d pos = new Vector3d();
			pos.set(focalPt);
			// The camera is placed back from the focal point along up × right, whose length is
			// viewWidth·viewHeight.
			pos.sub(view);
			view.scale(0.5);

			return new Vector3d[]{ right, up, view, pos };
		}

		return null;
	}
	private static void writeTriangle(Point3d[] vertices, double red, double green, double blue, PrintWriter pw){
		if (vertices.length == 4){
			// A quad is drawn as two triangles, (0,2,3) and (0,1,2).
			pw.printf("\ttriangle{ < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>\n",
					vertices[0].x, vertices[0].y, vertices[0].z,
					vertices[2].x, vertices[2].y, vertices[2].z,
					vertices[3].x, vertices[3].y, vertices[3].z);

			pw.printf("\t\ttexture{pigment{color rgb < %.4f, %.4f, %.4f>} ",
					red/256.0, green/256.0, blue/256.0);
			pw.write("\t\t\tnormal {bumps .05 scale .05}}}\n");
		}
		pw.printf("\ttriangle{ < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>\n",
				vertices[0].x, vertices[0].y, vertices[0].z,
				vertices[1].x, vertices[1].y, vertices[1].z,
				vertices[2].x, vertices[2].y, vertices[2].z);

		pw.printf("\t\ttexture{pigment{color rgb < %.4f, %.4f, %.4f>} ",
				red/256.0, green/256.0, blue/256.0);
		pw.write("\t\t\tnormal {bumps .05 scale .05}}}\n");
	}

	private static void writeTriangle(Point3d[] vertices, double ySize, double xSize, PrintWriter pw)
	{
		// UV extents are edge lengths divided by the tile size; the quad must list its vertices in
		// order around the edge.
		double xImageSize = vertices[0].distance(vertices[1]);
		double yImageSize = vertices[1].distance(vertices[2]);
		Point2d p00 = new Point2d(0,0);
		Point2d p01 = new Point2d(0, yImageSize/ySize);
		Point2d p10 = new Point2d(xImageSize/xSize, 0);
		Point2d p11 = new Point2d(xImageSize/xSize, yImageSize/ySize);

		if (vertices.length == 4){        ///Have to check for quads
			pw.printf("\ttriangle{ < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>\n",
					vertices[3].x, vertices[3].y, vertices[3].z,
					vertices[2].x, vertices[2].y, vertices[2].z,
					vertices[1].x, vertices[1].y, vertices[1].z);

			pw.printf("\t\t uv_vectors < %.4f, %.4f>, < %.4f, %.4f>, ", p00.x, p00.y, p10.x, p10.y);
			pw.printf("<%.4f, %.4f>}\n", p11.x, p11.y);
		}
		pw.printf("\ttriangle{ < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>, < %.4f, %.4f, %.4f>\n",
				vertices[3].x, vertices[3].y, vertices[3].z,
				vertices[0].x, vertices[0].y, vertices[0].z,
				vertices[1].x, vertices[1].y, vertices[1].z);

		pw.printf("\t\t uv_vectors < %.4f, %.4f>, < %.4f, %.4f>, ", p00.x, p00.y, p01.x, p01.y);
		pw.printf("<%.4f, %.4f>}\n", p11.x, p11.y);
	}

	private static int runPOVRay(String ext, String fileName, boolean antialias, int w, int h){
		String pov = PyroPrefs.getString(PyroPrefs.PREF_MPOVLOCATION);
		int errorLevel = 0;
		String aaLevel = "";

		String aa;
		if(antialias){
			aa = "+A";
		}
		else{
			aa = "-A";
		}

		String extOption = "";
		if(ext.equals(".png")){
		    extOption = "+FN";
		}
		else if(ext.equals(".ppm")){
		    extOption = "+FP";
		}
		else if(ext.equals(".tga")||ext.equals(".targa"))
		    extOption = "+FT";
		else{
			extOption= "+FT";
			fileName= fileName.replace(ext, ".tga");
			ext = ".tga";
		}

		File temp = new File(fileName);
		String baseName = temp.getName();
		// String.replace changes every occurrence of ext in the name, not only the suffix.
		String povName = baseName.replace(ext,".pov");

		try {
			String[] cmd = {
				"\"" + pov + "\"",
				"+I" + povName,
				"+O" + baseName,
				extOption,
				"-UV",
				"+w" + w, "+h" + h,
				aa
			};

			File subdir = new File(fileName).getParentFile();

			// Runs in the output file's directory, so the bare input and output names resolve
			// there.
			Process proc = Runtime.getRuntime().exec(cmd, null, subdir);

			// drain the process output so it does not block
			InputStreamReader in = new InputStreamReader(proc.getErrorStream());
			BufferedReader reader = new BufferedReader(in);
			for(String line = reader.readLine(); line != null; line = reader.readLine()) {
			}

			InputStreamReader in2 = new InputStreamReader(proc.getInputStream());
			BufferedReader reader2 = new BufferedReader(in2);
			for(String line = reader2.readLine(); line != null; line = reader2.readLine()) {
			}

			// The process exit code is returned. -1 means the launch or the wait failed.
			errorLevel = proc.waitFor();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(
				Application.getApp().getActiveFrame(),
				Intl.__("An unknown error ocurred while attempting to run MegaPOV."),
				Intl.__("Error While Executing MegaPOV"),
				JOptionPane.ERROR_MESSAGE);
			errorLevel = -1;
		}
		return errorLevel;
	}

}
