package com.lorrovio.calltoolboxpro;

import android.media.AudioRecord;

import com.lorrovio.calltoolboxpro.tools.AppLog;

import java.io.IOException;

/**
 * On each periodic notification, reads the recorder's buffer, appends it to the file and updates
 * the peak sample.
 */
class RecorderPositionListener implements AudioRecord.OnRecordPositionUpdateListener {

    final AudioRecorder recorder;

    RecorderPositionListener(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onMarkerReached(AudioRecord arg0) {
        // do nothing
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        // Only the bytes read are written and added to dataLength; an error code writes nothing.
        int read = this.recorder.audioRecord.read(this.recorder.buffer, 0, this.recorder.buffer.length);
        if (read <= 0) {
            return;
        }
        try {
            this.recorder.file.write(this.recorder.buffer, 0, read);
            this.recorder.dataLength += read;

            // The bytes are read as 16-bit samples, so 4096 bytes give 2048 samples. peakSample
            // keeps the largest value seen, and negative samples never raise it.
            for (int i = 0; i < read / 2; i++) {
                short curSample = this.recorder.toShort(this.recorder.buffer[i * 2],
                        this.recorder.buffer[i * 2 + 1]);
                if (curSample > this.recorder.peakSample) {
                    this.recorder.peakSample = curSample;
                }
            }
        } catch (IOException e) {
            AppLog.logErrorMessage("Error occured in updateListener");
        }
    }

}
