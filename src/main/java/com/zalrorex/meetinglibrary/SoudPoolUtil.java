/*
 * Plays a fixed set of raw sound resources through one shared SoundPool. init creates the single
 * instance once and loads every sound, and getInstance returns null until init has run. A sound is
 * chosen either by a number from 1 upward or by a MusicType whose value is that same number. The
 * last stream started for each sound is kept so that it can be paused or stopped before that sound
 * plays again.
 */
package com.zalrorex.meetinglibrary;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoudPoolUtil {

    private static SoudPoolUtil spu; //实例化播放
    private Context con;
    private int[] streamIds;
    private HashMap<Integer, Integer> spMap;
    private static SoundPool sp;// 声明SoundPool的引用
    /**
     * The order of this array fixes the numbers: the first entry is sound 1, which matches
     * MusicType.Call, and so on up to sound 4.
     */
    private int[] soundResIds = {R.raw.classicring,
            R.raw.waiting,
            R.raw.dd,
            R.raw.wait,
    };


    public enum MusicType {
        Call(1),
        Waiting(2),
        dd3055(3),
        Wait(4);
        private int value = 0;

        private MusicType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static void init(Context c) {
        if (spu == null) {
            spu=new SoudPoolUtil(c);
        }
    }

    public static SoudPoolUtil getInstance() {
        return spu;
    }
    private SoudPoolUtil(Context context){
        con=context;
        // Up to 16 streams may play at the same time.
        SpInit(16,soundResIds);
    }


    /**
     * 加载一组音乐
     */
    private Boolean SpInit(int maxlength, int[] sounds) {
        sp = new SoundPool(maxlength, AudioManager.STREAM_MUSIC, 0);
        spMap = new HashMap<>();
        for (int i = 0; i < sounds.length; i++) {
            // Keys start at 1 so that they match the MusicType values, and each value is the
            // sample ID returned by load.
            spMap.put(i+1, sp.load(con, sounds[i], 1));
        }
        // streamIds holds the latest stream ID for each sound at index key-1. It starts at 0, so
        // pausing or stopping before the first play has no effect.
        streamIds = new int[sounds.length];
        return true;
    }

    private  Boolean SpInit(int maxlength, String[] sounds) {
        sp = new SoundPool(maxlength, AudioManager.STREAM_ALARM, 0);
        spMap=new HashMap<>();
        for (int i = 0; i < sounds.length; i++) {
            spMap.put(i+1,sp.load(sounds[i],1));
        }
        streamIds=new int[sounds.length];
        return true;
    }

    /***
     *
     * @param number  0不循环 -1无限循环
     */
    public void SpPlaySounds(int sound,int number){

        if (sp!=null) {
            // Pausing the earlier stream of the same sound keeps two copies from overlapping. A
            // number outside 1..4 throws ArrayIndexOutOfBoundsException here.
            sp.pause(streamIds[sound - 1]);
            AudioManager am = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);// 实例化AudioManager对象
            float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 返回当前AudioManager对象的最大音量值
            float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);// 返回当前AudioManager对象的音量值
            // Playback follows the music stream's current volume as a fraction from 0 to 1. For
            // example, a volume of 6 out of a maximum of 15 gives 0.4 for both channels.
            float volumnRatio = volumnCurrent / audioMaxVolumn;

            streamIds[sound-1] = sp.play(spMap.get(sound),// 返回StreamID
                            volumnRatio,//音量
                            volumnRatio,//音量
                            1,// 优先级
                            number,// 循环次数,0不循环,-1永远循环
                            1);
        }

    }
    /***
     *
     * @param number  0不循环 -1无限循环
     */
    public void SpPlaySounds(MusicType type,int number){
        if (sp!=null) {
            // This overload stops, rather than pauses, the earlier stream of the same type before
            // it starts a new one.
            sp.stop(streamIds[type.getValue() - 1]);
            AudioManager am = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);// 实例化AudioManager对象
            float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 返回当前AudioManager对象的最大音量值
            float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);// 返回当前AudioManager对象的音量值
            float volumnRatio = volumnCurrent / audioMaxVolumn;

            streamIds[type.getValue() - 1] = sp.play(spMap.get(type.getValue()),// 返回StreamID
                    volumnRatio,//音量
                    volumnRatio,//音量
                    1,// 优先级
                    number,// 循环次数,0不循环,-1永远循环
                    1);
        }

    }


    public void SpPauseSound(int sound){
        if (sp!=null) {
            sp.pause(streamIds[sound - 1]);
        }
    }
    /**
     * Stops the type's last stream, while the int overload above only pauses it.
     */
    public void SpPauseSound(MusicType type){
        if (sp!=null) {
            sp.stop(streamIds[type.getValue() - 1]);
        }
    }
}
