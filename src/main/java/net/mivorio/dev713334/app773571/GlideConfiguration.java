package net.mivorio.dev713334.app773571;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
	@Override
	public final void a(f_2 builder) {
		// Requests ARGB_8888 decoding: 4 bytes per pixel, so 1080x1920 takes about 8.3 MB.
		builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
	}
}
