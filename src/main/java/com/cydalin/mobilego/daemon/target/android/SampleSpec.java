/*
 * Holds SampledBitmapLoader's power-of-two sample size and integer width ratio.
 */
package com.cydalin.mobilego.daemon.target.android;

class SampleSpec {
	int sampleSize;
	float ratio;
}
