/*
 * Process-wide wrapper around one MediaPlayer that plays one path at a time. play records the path
 * and list position that the completion listener later reports. stop clears the path so isCurrent
 * no longer matches, and setOnCompleteListener wires the player callbacks.
 */
package com.melnenex.media;

import android.media.MediaPlayer;

public class Music {

    public String path;
    private int position;
    public MediaPlayer player;
    public boolean isPlay;

    private OnCompleteListener onCompleteListener;

    public interface OnCompleteListener {
        void onCom(String path, int position);
    }

    private static Music music = new Music();

    private Music() {
        if (player == null) {
            player = new MediaPlayer();
        }
    }

    public static Music getInstance() {
        return music;
    }

    public void play(String path, int pos) {
        // Path and position are recorded even when path is null, in which case the player is left
        // untouched.
        this.path = path;
        this.position = pos;
        if (path != null) {
            // reset returns the player to its idle state, which setDataSource requires after a
            // previous track.
            player.reset();

            try {
                player.setDataSource(path);
                // prepare blocks until the source is ready, so start can follow directly.
                player.prepare();
                player.start();
                isPlay = true;
            } catch (Exception e) {

                e.printStackTrace();
                isPlay = false;
            }
        }

    }

    public void stop() {
        if (player != null) {
            path = null;
            player.stop();
            isPlay = false;
        }
    }

    public boolean isCurrent(String path) {
        if (path.equals(this.path)) {
            return true;
        } else {
            return false;
        }
    }

    public OnCompleteListener getOnCompleteListener() {
        return onCompleteListener;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reads path and position when the track ends, so it reports whatever the latest
                // play call recorded.
                Music.this.onCompleteListener.onCom(path, position);
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
    }


}
