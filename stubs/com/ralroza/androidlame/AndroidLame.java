/*
 * Replaces the native LAME wrapper, whose library cannot load here, and hands the encoding on to
 * jump3r (de.sciss:jump3r, a Java port of LAME): the same LAME calls, made in Java.
 */
package com.ralroza.androidlame;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

public class AndroidLame {
    public final Lame lame = new Lame();
    public final LameGlobalFlags gfp;

    public AndroidLame(LameBuilder builder) {
        // jump3r's modules are wired by hand, as its own LameEncoder does.
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        gfp = lame.lame_init();
        gfp.in_samplerate = builder.inSampleRate;
        gfp.out_samplerate = builder.outSampleRate;
        gfp.num_channels = builder.outChannels;
        gfp.mode = builder.mode == LameBuilder.Mode.MONO ? MPEGMode.MONO : MPEGMode.STEREO;
        gfp.brate = builder.outBitrate;
        gfp.scale = builder.scaleInput;
        id3.id3tag_init(gfp);
        if (builder.id3tagTitle != null) {
            id3.id3tag_set_title(gfp, builder.id3tagTitle);
        }
        if (builder.id3tagYear != null) {
            id3.id3tag_set_year(gfp, builder.id3tagYear);
        }
        if (lame.lame_init_params(gfp) < 0) {
            throw new IllegalArgumentException("LAME refused these settings");
        }
    }

    /**
     * Encodes the first samples 16-bit samples of each channel (right is not read in mono) into
     * mp3buf and returns the number of bytes written there.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        // jump3r takes full-scale 32-bit samples.
        int[] l = new int[samples];
        int[] r = new int[samples];
        for (int i = 0; i < samples; i++) {
            l[i] = left[i] << 16;
            r[i] = right[i] << 16;
        }
        return lame.lame_encode_buffer_int(gfp, l, r, samples, mp3buf, 0, mp3buf.length);
    }

    /**
     * Encodes samples 16-bit samples of each channel, given interleaved (left, right, left...) in
     * pcm, into mp3buf and returns the number of bytes written there.
     */
    public int encodeBufferInterLeaved(short[] pcm, int samples, byte[] mp3buf) {
        // jump3r takes full-scale 32-bit samples.
        int[] l = new int[samples];
        int[] r = new int[samples];
        for (int i = 0; i < samples; i++) {
            l[i] = pcm[2 * i] << 16;
            r[i] = pcm[2 * i + 1] << 16;
        }
        return lame.lame_encode_buffer_int(gfp, l, r, samples, mp3buf, 0, mp3buf.length);
    }

    public int flush(byte[] mp3buf) {
        return lame.lame_encode_flush(gfp, mp3buf, 0, mp3buf.length);
    }

    public void close() {
        lame.lame_close(gfp);
    }
}
