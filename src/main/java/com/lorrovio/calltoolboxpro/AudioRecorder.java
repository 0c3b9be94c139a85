/*
 * Records call audio as 16-bit PCM into a WAV file. create() builds the recorder, names the output
 * file and writes the header, stopping at the first step that leaves the state other than
 * INITIALIZING. start() begins capture, and a position listener built with this recorder is
 * notified once per period. stop() writes the final sizes into the header and closes the file.
 * release() keeps a stopped file but deletes a READY or failed one, and always frees the
 * AudioRecord.
 */
package com.lorrovio.calltoolboxpro;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AudioRecorder {

    private final short bitsPerSample = 16; // 16bit == ENCODING_PCM_16BIT, 8bit = ENCODING_PCM_8BIT
    /**
     * 1 for CHANNEL_IN_MONO and 2 for any other config; it feeds the buffer sizes and the
     * NumChannels, ByteRate and BlockAlign header fields.
     */
    private short channels;

    AudioRecord audioRecord = null;
    RandomAccessFile file;

    /**
     * Count of PCM bytes captured since start() reset it; stop() writes it into both size fields,
     * so it must stay below Integer.MAX_VALUE minus 36.
     */
    int dataLength;
    /**
     * Sized by prepare() to hold exactly one notification period of samples.
     */
    byte[] buffer;
    int peakSample = 0;

    public String outputPath = null;

    private int sampleRate;
    private int bufferSize;

    private long startTime;
    private long stopTime;

    /**
     * Frames between position notifications; the default is 120 ms of audio.
     */
    private int periodFrames;

    /**
     * Normal path: INITIALIZING after the constructor, READY after prepare(), RECORDING after
     * start(), STOPPED after stop(); any failed step sets ERROR.
     */
    public enum State {
        INITIALIZING,
        READY,
        RECORDING,
        ERROR,
        STOPPED
    }

    private State state;

    /**
     * Stereo is used only when the "recorder_channel" preference is 1. Each later step runs only
     * while the state is still INITIALIZING, so a failed constructor or a missing storage folder
     * skips the rest.
     */
    public static AudioRecorder create(boolean outgoingCall, String phoneNumber) {
        AudioRecorder recorder = new AudioRecorder(CTApp.getPrefInt("recorder_source"),
                44100, CTApp.getPrefInt("recorder_channel") == 1
                ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO);
        if(recorder.getState() == State.INITIALIZING){
            recorder.buildOutputPath(outgoingCall, phoneNumber);
            if(recorder.getState() == State.INITIALIZING){
                recorder.prepare();
            }
        }
        return recorder;
    }

    public AudioRecorder(int audioSource, int sampleRate, int channelConfig) {
        try {
            channels = channelConfig == AudioFormat.CHANNEL_IN_MONO ? (short)1 : (short)2;
            this.sampleRate = sampleRate;
            // At 44100 Hz this is 120 * 44100 / 1000 = 5292 frames.
            periodFrames = 120 * sampleRate / 1000;
            // Two periods of 2-byte samples: mono gives 5292 * 2 * 16 * 1 / 8 = 21168 bytes,
            // stereo 42336.
            bufferSize = periodFrames * 2 * bitsPerSample * channels / 8;
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

            // When the platform minimum is larger, the buffer still holds two periods, so the
            // period grows with it: a 32000-byte minimum in mono gives 32000 / 4 = 8000 frames.
            if (bufferSize < minBufferSize) {
                bufferSize = minBufferSize;
                // Set frame period and timer interval accordingly
                periodFrames = bufferSize / (2 * bitsPerSample * channels / 8);
            }

            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED){
                throw new Exception("AudioRecord init failed");
            }

            // positionListener is set by its field initializer, which runs before this constructor
            // body, so it is not null here.
            audioRecord.setRecordPositionUpdateListener(positionListener);

            if(audioRecord.setPositionNotificationPeriod(periodFrames) != AudioRecord.SUCCESS){
                throw new Exception("AudioRecord init failed");
            }

            peakSample = 0;
            outputPath = null;
            state = State.INITIALIZING;
        } catch (Exception e) {
            // release() frees any AudioRecord already built, so a failed recorder holds no audio
            // input.
            state = State.ERROR;
            release();
            ToastUtils.show(R.string.err_recorder_init);
            AppLog.logException("ERROR while initializing recording", e);
        }
    }

    /**
     * 把两个byte转换为short
     */
    short toShort(byte b1, byte b2) {
        // Joins little-endian bytes: low byte b1 = 0x34 and high byte b2 = 0x12 give 0x1234;
        // masking b1 stops its sign bits from overwriting the high byte.
        return (short) ((b2 << 8) | (b1 & 0xFF));
    }

    private void buildOutputPath(boolean outgoingCall, String phoneNumber){
        String dir = null;
        if((dir = Utils.getStorageDirectory("recorder")) == null){
            ToastUtils.show(CTApp.getStringRes(R.string.err_recording_dir));
            state = State.ERROR;
            return;
        }

        // Uses the default locale, which CTApp.onCreate sets to English, so the digits in file
        // names do not change with the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        StringBuilder sb = new StringBuilder(format.format(Calendar.getInstance().getTime()));
        sb.append("_").append(phoneNumber).append("_").append(outgoingCall ? "Out" : "In");
        // Any preference value other than 0, 1 or 2 leaves the name without an extension.
        switch (CTApp.getPrefInt("recorder_format")) {
            case 0:
                sb.append(".3gp");
                break;
            case 1:
                sb.append(".wav");
                break;
            case 2:
                sb.append(".amr");
                break;
        }

        // clean all blank chars
        String fileName = sb.toString().replaceAll("\\s", "");
        // set output file path
        outputPath = dir + "/" + fileName;
    }

    public State getState() {
        return state;
    }

    private AudioRecord.OnRecordPositionUpdateListener positionListener = new RecorderPositionListener(this);

    /**
     *
     *　方法: 录音前准备，也就是先往文件里面写个44字节的头部。
     * 这个在单纯的AndioRecord是很少用的。
     */
    public void prepare() {
        try {
            // outputPath must already be set by buildOutputPath(); the header below is always 44
            // bytes, so PCM data starts at offset 44.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                file = new RandomAccessFile(outputPath, "rw");
                //每次都要清空文件
                file.setLength(0);

                file.writeBytes("RIFF"); // ChunkID
                file.writeInt(0); // ChunkSize: 文件总长度 - 8, 计算公式：  dataLength + 36 or file.length() - 8
                file.writeBytes("WAVE"); // Format
                file.writeBytes("fmt "); // Subchunk1ID
                // RandomAccessFile writes numbers big-endian and WAV needs little-endian, so every
                // numeric field is byte-reversed first.
                file.writeInt(Integer.reverseBytes(16)); // Subchunk1Size: 16 for pcm
                file.writeShort(Short.reverseBytes((short) 1)); // AudioFormat
                file.writeShort(Short.reverseBytes(channels)); // NumChannels
                file.writeInt(Integer.reverseBytes(sampleRate)); // SampleRate
                // Mono gives 44100 * 16 * 1 / 8 = 88200 bytes per second, stereo 176400.
                file.writeInt(Integer.reverseBytes(sampleRate * bitsPerSample * channels / 8)); // ByteRate
                file.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8))); // BlockAlign: NumChannels * BitsPerSample/8
                file.writeShort(Short.reverseBytes(bitsPerSample)); // BitsPerSample
                file.writeBytes("data"); // Subchunk2ID
                file.writeInt(0);// Subchunk2Size: 音频数据长度 = ChunkSize - 36

                // One period of samples: 5292 frames * 2 bytes * 1 channel = 10584 bytes in mono,
                // half of bufferSize.
                buffer = new byte[periodFrames * bitsPerSample/8 * channels];
                state = State.READY;
                if(CallMonitor.isInstanceCreated()){
                    CallMonitor.getInstance().showRecordControl();
                }
            } else {
                AppLog.logErrorMessage("ERROR when prepare Audio Recorder");
                state = State.ERROR;
                release();
            }
        } catch (Exception e) {
            state = State.ERROR;
            release();
            ToastUtils.show(R.string.err_recorder_init);
            AppLog.logException(e.getMessage(), e);
        }
    }

    public void release() {
        // A live recording is completed and kept through stop(). A READY or ERROR recording is
        // closed and its file deleted. STOPPED and INITIALIZING files are left alone.
        if (state == State.RECORDING) {
            stop();
        } else {
            if ((state == State.READY) || (state == State.ERROR)) {
                if(file != null){
                    try {
                        file.close();
                    } catch (IOException e) {
                        AppLog.logException("ERROR while closing output file", e);
                    }
                }

                try {
                    new File(outputPath).delete();
                } catch (Exception e) {
                    AppLog.logException("CAN NOT delete record temp file", e);
                }
            }
        }

        // Runs in every state, so an AudioRecord cannot be restarted after release(); a new
        // recorder is needed.
        if(audioRecord != null){
            audioRecord.release();
        }
    }

    public void start() {
        // start() is accepted only from READY; calling it twice or before prepare() sets ERROR.
        if(state == State.READY){
            try{
                // Changes the priority of whichever thread calls start(); a failure here is
                // ignored and recording goes on.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            } catch(Exception e){
                // ignore
            }

            try{
                dataLength = 0;
                audioRecord.startRecording();
                // The samples from this first read are neither written to the file nor added to
                // dataLength.
                audioRecord.read(buffer, 0, buffer.length);
                // The state is checked after the call, because startRecording() can fail without
                // throwing.
                if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
                    state = State.ERROR;
                }
                else{
                    state = State.RECORDING;
                    startTime = Utils.currentTimeMillis();
                }
            }
            catch(Exception e){
                state = State.ERROR;
                AppLog.logException("ERROR while start recording", e);
            }
        }
        else{
            state = State.ERROR;
        }
    }

    public void stop() {
        if(state == State.RECORDING){
            try{
                // The listener is removed first, so no period callback can touch the file while
                // the header is rewritten and the file closed.
                audioRecord.setRecordPositionUpdateListener(null);
                audioRecord.stop();
            } catch(Exception e){
                AppLog.logException("ERROR while stop recorder", e);
            }

            stopTime = Utils.currentTimeMillis();

            try {
                // ChunkSize: 文件总长度 - 8, 计算公式：  dataLength + 36 or file.length() - 8
                file.seek(4);
                // RIFF ChunkSize is the whole file minus 8: for 10 s of mono, dataLength = 882000,
                // so 882036 is written.
                file.writeInt(Integer.reverseBytes(36 + dataLength));
                // Subchunk2Size: 音频数据长度 = ChunkSize - 36
                file.seek(40);
                file.writeInt(Integer.reverseBytes(dataLength));
                file.close();
                state = State.STOPPED;
            } catch (IOException e) {
                AppLog.logException("ERROR while closing output file", e);
                state = State.ERROR;
            }
        }

        // Runs even when no recording was active, so the reminder dialog is updated in every case.
        if(CallMonitor.isInstanceCreated()){
            CallMonitor.getInstance().updateReminderDialog(false);
        }
    }

    public int getDurationMs(){
        // Before stop() runs, the first call stores the current time in stopTime, so later calls
        // return the same value until stop() overwrites it.
        if(stopTime == 0){
            stopTime = Utils.currentTimeMillis();
        }

        return Long.valueOf(stopTime - startTime).intValue();
    }
}
