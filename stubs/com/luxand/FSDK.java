// Stand-in for the Luxand FaceSDK, a licensed face SDK (outside code that can't be had here).
// No licence works: activation is refused and every other call answers "not activated",
// leaving its outputs untouched.
package com.luxand;

public class FSDK {
	public static final int FSDKE_OK = 0;
	private static final int FSDKE_NOT_ACTIVATED = -2;

	public static class HImage {
	}

	public static class TFacePosition {
		public int w;
	}

	public static class TPoint {
		public int x, y;
	}

	// 66 landmark slots; they stay null until a detection fills them
	public static class FSDK_Features {
		public TPoint[] features = new TPoint[66];
	}

	public static int ActivateLibrary(String licenseKey) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int Initialize() {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int SetFaceDetectionParameters(boolean handleArbitraryRotations, boolean determineFaceRotationAngle, int internalResizeWidth) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int SetFaceDetectionThreshold(int threshold) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int LoadImageFromFile(HImage image, String path) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int DetectFace(HImage image, TFacePosition position) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int DetectFacialFeaturesInRegion(HImage image, TFacePosition position, FSDK_Features features) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int GetImageWidth(HImage image, int[] width) {
		return FSDKE_NOT_ACTIVATED;
	}
}
