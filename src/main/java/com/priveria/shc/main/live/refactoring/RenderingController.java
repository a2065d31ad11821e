/*
 * Contract for a component that accepts an NBRenderingEngine per media type, optionally with a
 * rendering type, drives an AudioPlayer and returns the live view's ProfileInfo.
 */
package com.priveria.shc.main.live.refactoring;

import com.priveria.shc.main.live.ProfileInfo;
import com.priveria.shc.mediamanager.NBRenderingEngine;
import com.priveria.shc.mediamanager.NBRenderingType;

public interface RenderingController {
	void setRenderingEngine(int mediaType, NBRenderingEngine engine);
	void setRenderingEngineType(int mediaType, NBRenderingEngine engine, NBRenderingType type);
	void writeAudioFrame(AudioPlayer audioPlayer);
	void setupAudioPlayer(AudioPlayer audioPlayer);
	ProfileInfo getLiveView();
}
