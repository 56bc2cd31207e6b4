/*
 * Shows an album's song list with a circular progress bar and plays the songs in order. Two entry
 * paths fill the list. With the "isFromGrid" extra, the album is loaded from the server on a
 * worker thread. Otherwise a one-song list is built from a file under the saved-files path, and
 * its cover is looked up in the media store. The Handler is the hub: the buttons, the network
 * callbacks and the Player post messages to it, the list adapter gets the same Handler, and
 * handleMessage updates the now-playing row, title and button. The play button's tag tracks the
 * state (1 with the play image, 2 with the pause image), and setControlBtn reads it to choose
 * between starting, resuming and pausing.
 */
package com.miterex.com;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miterex.com.adapter.MusicListAdapter;
import com.miterex.com.ccimg.ImageDownloader;
import com.miterex.com.customers.CircularSeekBar;
import com.miterex.com.customers.PullToRefreshView;
import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.db.MultiDownLoadDataDao;
import com.miterex.com.download.DownLoadConstants;
import com.miterex.com.download.DownloadManager;
import com.miterex.com.http.DataGeterImpl;
import com.miterex.com.http.GetDataBackcall;
import com.miterex.com.model.AppConstant;
import com.miterex.com.model.DownloadModel;
import com.miterex.com.model.MusicModel;
import com.miterex.com.music.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicDetailActivity extends Activity implements View.OnClickListener {

    private ImageView img_dowload, img_headimage, circle_point_img,
            img_left, img_right, img_playcontrol;
    private Button view_exit;
    private ListView lv_songs;
    private MusicListAdapter mAdapter;
    private TextView txt_albumname, txt_musicname, txt_songnum;
    private Player player;
    private HomeSub_CourseList_Data alumbInfo;
    private CircularSeekBar seekbar_circle;
    private boolean isFromGrid = false;
    /**
     * Songs in play order. The adapter and every index in this class point into this list, and a
     * successful load replaces the whole list, so currentSongIndex must be valid for the list
     * currently held.
     */
    private List<MusicModel.MusicInfo> musicInfos = new ArrayList<MusicModel.MusicInfo>();
    private static final int GETMUSIC_SUCC = 10;
    private static final int GETMUSIC_ERROR = 11;
    private String menuCode;
    /**
     * Stays -1 until a song is started, which setControlBtn takes as "start at the first song".
     * After that it is the index of the playing or last played song.
     */
    private int currentSongIndex = -1;
    private PullToRefreshView ptfsv_songs;
    private ImageDownloader imageDownloader;
    MultiDownLoadDataDao dao;
    /**
     * Created on the main thread, so handleMessage runs there and may touch views directly. Worker
     * threads reach the UI only through this Handler or runOnUiThread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETMUSIC_SUCC :
                    MusicModel mModel = (MusicModel) msg.obj;
                    if (mModel.getCode() == 0) {
                        // A code of 0 means success. The list object is replaced, so the adapter
                        // is handed the new reference and the count label is rebuilt from its
                        // size.
                        musicInfos = mModel.getLocCoursewareList().getLocCoursewareList();
                        mAdapter.setData(musicInfos);
                        txt_songnum.setText("本专辑共" + musicInfos.size() + "首歌");
                    } else {
                        Toast.makeText(MusicDetailActivity.this, mModel.getDesc(),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case GETMUSIC_ERROR :
                    Toast.makeText(MusicDetailActivity.this, "网络出错", Toast.LENGTH_SHORT).show();

                    break;
                case 20 :
                    // play the song at the given list position
                    final int position = (Integer) msg.obj;
                    // The index is stored before playback starts, so prev/next and the
                    // auto-advance in FINISHED count from this song.
                    currentSongIndex = position;
                    final MusicModel.MusicInfo info = musicInfos.get(position);
                    // playUrl runs on a new thread. The title, row highlight and button are
                    // updated only after it returns, back on the UI thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            player.playUrl(info.getFile_path());
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    txt_musicname.setText(info.getName());
                                    seekbar_circle.setProgress(0);
                                    img_playcontrol.setBackgroundResource(R.drawable.pause);
                                    // Tag 2 pairs with the pause image, and setControlBtn reads it
                                    // on the next press to pause instead of play.
                                    img_playcontrol.setTag(2);
                                    // the row of the song now playing (also after previous/next)
                                    mAdapter.setCurrentPosition(position);
                                    mAdapter.setIsPaused(false);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();

                    break;
                case 21 :
                    // pause
                    img_playcontrol.setBackgroundResource(R.drawable.play_btn);
                    player.pause();
                    img_playcontrol.setTag(1);
                    break;
                case 22 :
                    // resume
                    player.play();
                    break;
                case Player.PROGRESS :
                    // progress update
                    int pos = (Integer) msg.obj;
                    seekbar_circle.setProgress(pos);
                    seekbar_circle.invalidate();
                    img_playcontrol.setBackgroundResource(R.drawable.pause);
                    break;
                case Player.PAUSED :
                    // paused
                    img_playcontrol.setBackgroundResource(R.drawable.play_btn);
                    img_playcontrol.setTag(1);
                    break;
                case Player.FINISHED :
                    // song finished, continue with the next one
                    img_playcontrol.setBackgroundResource(R.drawable.play_btn);
                    img_playcontrol.setTag(1);
                    // Auto-advance stops at the last song. With 5 songs, index 3 moves to 4 and
                    // plays it, while at index 4 the button just shows play again.
                    if (currentSongIndex < musicInfos.size() - 1) {
                        // The pre-increment updates currentSongIndex before the lookup, so the
                        // Runnable below reads the new index for the row highlight.
                        final MusicModel.MusicInfo temp = musicInfos.get(++currentSongIndex);
                        player.playUrl(temp.getFile_path());
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                txt_musicname.setText(temp.getName());
                                mAdapter.setCurrentPosition(currentSongIndex);
                                mAdapter.notifyDataSetChanged();
                                seekbar_circle.setProgress(0);
                                img_playcontrol.setBackgroundResource(R.drawable.pause);
                                img_playcontrol.setTag(2);
                            }
                        });
                    }
                    break;
                case Player.CONTINUED :
                    // playback continued
                    img_playcontrol.setBackgroundResource(R.drawable.pause);
                    img_playcontrol.setTag(2);
                    // Clears the adapter's paused flag that setControlBtn sets on pause.
                    mAdapter.setIsPaused(false);
                    mAdapter.notifyDataSetChanged();
                    break;
                default :
                    break;
            }
        }
    };

    /**
     * imageDownloader must exist and the views must be bound before initData, which fills those
     * views and loads the album cover.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicdetail_activity);
        imageDownloader = new ImageDownloader(this);
        initView();
        initData();
    }

    private void initView() {
        view_exit = (Button) findViewById(R.id.view_exit);
        txt_albumname = (TextView) findViewById(R.id.txt_albumname);
        txt_musicname = (TextView) findViewById(R.id.txt_musicname);
        circle_point_img = (ImageView) findViewById(R.id.circle_point_img);
        img_left = (ImageView) findViewById(R.id.img_left);
        img_right = (ImageView) findViewById(R.id.img_right);
        img_playcontrol = (ImageView) findViewById(R.id.img_playcontrol);
        txt_songnum = (TextView) findViewById(R.id.txt_songnum);
        img_dowload = (ImageView) findViewById(R.id.img_dowload);
        img_headimage = (ImageView) findViewById(R.id.img_headimage);
        lv_songs = (ListView) findViewById(R.id.lv_songs);
        seekbar_circle = (CircularSeekBar) findViewById(R.id.seekbar_circle);
        seekbar_circle.invalidate();

        img_dowload.setOnClickListener(this);
        view_exit.setOnClickListener(this);
        img_playcontrol.setOnClickListener(this);
        img_left.setOnClickListener(this);
        img_right.setOnClickListener(this);
        // The seek bar range is 0 to 100. Progress values from message PROGRESS are drawn against it.
        seekbar_circle.setMaxProgress(100);

    }

    /**
     * The adapter and Player are built before either branch because both branches fill the
     * adapter. The Player needs the seek bar from initView and this Handler for its PROGRESS,
     * PAUSED, FINISHED and CONTINUED callbacks.
     */
    private void initData() {

        Intent intent = getIntent();
        isFromGrid = intent.getBooleanExtra("isFromGrid", false);
        dao = new MultiDownLoadDataDao(this);
        mAdapter = new MusicListAdapter(this, handler);
        mAdapter.setData(musicInfos);
        lv_songs.setAdapter(mAdapter);
        player = new Player(seekbar_circle, handler);
        if (isFromGrid) {
            alumbInfo = (HomeSub_CourseList_Data) intent.getSerializableExtra("courseList_Data");
            txt_albumname.setText(alumbInfo.getName());
            String albumUrl = alumbInfo.getHead_img();
            imageDownloader.download(albumUrl, img_headimage, 0);
            int id = alumbInfo.getId();
            // The menu code goes into the request map and is also passed as the last argument of
            // GetMusicList.
            menuCode = "C0007";
            String fid = alumbInfo.getFid();
            if (fid == null || fid.equals("0")) {

            } else if (fid.equals("")) {

            }
            getMusicList(id);
        } else {
            String name = intent.getStringExtra("name");
            // The file path keeps the extension, while the shown name drops it. "song.mp3" plays
            // from savePath + "song.mp3" and is shown as "song". Only the part before the first
            // dot is kept, so "a.b.mp3" becomes "a".
            String fileUrl = AppConstant.NetworkConstant.savePath + name;
            MusicModel procotol = new MusicModel();
            MusicModel.MusicInfo inf = procotol.new MusicInfo();
            txt_songnum.setText("本专辑共1首歌");
            if (name.contains(".")) {
                String[] strs = name.split("\\.");
                if (strs.length > 0) {
                    name = strs[0];
                }
            }
            inf.setName(name);
            inf.setFile_path(fileUrl);
            musicInfos.add(inf);
            mAdapter.setData(musicInfos);
            mAdapter.notifyDataSetChanged();
            txt_musicname.setText(name);
            // On this path the cover comes from the media store, matched by the full file path,
            // instead of from the network.
            setSDCardImage(fileUrl);
        }
    }

    /** Leaving the screen any way (back key too) stops the song and its progress messages. */
    @Override
    protected void onDestroy() {
        player.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.view_exit :
                player.stop();
                finish();
                break;
            case R.id.img_left :
                // Bounds are checked before moving. At index 0, or -1 when nothing has played,
                // there is no previous song. From index 2 the index becomes 1 and message 20 plays
                // it, and case 20 then stores the same value again.
                if (currentSongIndex <= 0) {
                    Toast.makeText(this, "无上一曲", Toast.LENGTH_SHORT).show();
                } else {
                    currentSongIndex--;
                    Message msg = handler.obtainMessage();
                    msg.what = 20;
                    msg.obj = currentSongIndex;
                    handler.sendMessage(msg);
                }
                break;
            case R.id.img_right :
                // With 5 songs, index 4 is the last and shows the toast. From -1 the first press
                // moves to 0 and plays the first song.
                if (currentSongIndex >= musicInfos.size() - 1) {
                    Toast.makeText(this, "无下一曲", Toast.LENGTH_SHORT).show();
                } else {
                    currentSongIndex++;
                    Message msg = handler.obtainMessage();
                    msg.what = 20;
                    msg.obj = currentSongIndex;
                    handler.sendMessage(msg);
                }
                break;
            case R.id.img_dowload :
                addToDownLoadList();
                break;
            case R.id.img_playcontrol :
                setControlBtn();
                break;

            default :
                break;
        }
    }

    /**
     * Tag 1 means not playing. With no song chosen yet, it plays index 0 through message 20 and
     * highlights that row; otherwise it resumes the Player. Tag 2 pauses and tells the adapter
     * playback is paused.
     */
    private void setControlBtn() {

        if (Integer.parseInt(img_playcontrol.getTag().toString()) == 1) {
            if (currentSongIndex == -1) // 从未点击歌曲列表
            {
                Message msg = handler.obtainMessage();
                msg.what = 20;
                msg.obj = 0;
                handler.sendMessage(msg);
                mAdapter.setCurrentPosition(0);
                mAdapter.notifyDataSetChanged();
            } else // 点击了歌曲列表
            {
                player.play();
            }
            img_playcontrol.setTag(2);
        } else {
            // The thread only posts back to the UI thread, so the Player and views are still
            // touched on the main thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            player.pause();
                            img_playcontrol.setBackgroundResource(R.drawable.play_btn);
                            img_playcontrol.setTag(1);
                            mAdapter.setIsPaused(true);
                            mAdapter.notifyDataSetChanged();

                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Queues every song in the list, keyed in the download table by its name plus ".mp3". One
     * toast is shown per song, so an album of 10 songs gives 10 toasts.
     */
    private void addToDownLoadList() {

        for (int i = 0; i < musicInfos.size(); i++) {
            MusicModel.MusicInfo info = musicInfos.get(i);
            DownloadModel d;

            // A new name gets a fresh record with zero sizes and STATE_NONE. A known name reuses its
            // stored record.
            if (dao.isHasFile(info.getName() + ".mp3") == null) {
                d = new DownloadModel(info.getName() + ".mp3", info.getFile_path(), 0L, 0L, DownLoadConstants.STATE_NONE);
                dao.insertFileState(d, this);
            } else {
                d = dao.isHasFile(info.getName() + ".mp3");
            }

            // STATE_FINISH counts as already downloaded. Any other state is queued again.
            if (d.getState() != DownLoadConstants.STATE_FINISH) {
                DownloadManager.getInstance().addDownTask(d, this);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Toast.makeText(MusicDetailActivity.this, "已加入下载列表", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Toast.makeText(MusicDetailActivity.this, "该歌曲已经下载", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
    }

    /**
     * Runs the request on a new thread. Both callbacks only post to the Handler, so the list and
     * views change on the main thread. The map carries the user id and token from MainPage, the
     * menu code, the album id as "fid" and restype 2.
     */
    private void getMusicList(final int fid) {

        new Thread() {

            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("UserID", MainPage.loginData.getId());
                map.put("UserToKen", MainPage.userToken);
                map.put("MenuCode", menuCode);
                map.put("fid", fid);
                map.put("restype", 2);
                new DataGeterImpl().GetMusicList("GetMusicListInterface", map,
                        MusicDetailActivity.this, new GetDataBackcall() {

                            @Override
                            public void errorBackcall(Object option) {

                                handler.sendEmptyMessage(GETMUSIC_ERROR);
                            }

                            @Override
                            public void backcall(Object option) {

                                Message msg = handler.obtainMessage();
                                msg.what = GETMUSIC_SUCC;
                                msg.obj = option;
                                handler.sendMessage(msg);
                            }
                        }, menuCode);
            }
        }.start();
    }

    /**
     * Walks every row of external audio and compares its _data column with filePath as an exact
     * string, so the path must match the stored one character for character. Returns null when no
     * row matches.
     */
    private Cursor getCursor(String filePath) {

        Log.e("filePath==========>", filePath);
        Cursor c = this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        "title", "duration", "artist", "_id", "album", "_display_name", "_data",
                        "album_id"
                }, null, null, null);

        boolean isFind = false;
        if (c.moveToFirst()) {
            do {
                String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                Log.e("path==========>", path);
                if (path.equals(filePath)) {
                    isFind = true;
                    break;
                }
            } while (c.moveToNext());
        }

        // On a match the cursor stays open and positioned on that row, so the caller reads from it
        // directly and closes it.
        if (!isFind) {
            c.close();
        }
        return isFind ? c : null;
    }

    /**
     * Queries the albums table by id and returns the album_art column of the first row, or null
     * when no row comes back. The cursor is closed before returning.
     */
    private String getAlbumArt(int album_id) {

        String mUriAlbums = "content://media/external/audio/albums";
        String[] projection = new String[] {
                "album_art"
        };
        Cursor cur = this.getContentResolver().query(
                Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)), projection, null, null,
                null);
        String album_art = null;
        if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
            cur.moveToNext();
            album_art = cur.getString(0);
        }
        cur.close();
        return album_art;
    }

    /**
     * Goes from path to album id through getCursor, then from id to art file through getAlbumArt,
     * then decodes that file into the header image. Any miss along the way leaves the image
     * unchanged.
     */
    private void setSDCardImage(String filePath) {

        Cursor currentCursor = getCursor(filePath);
        if (currentCursor != null) {
            final int album_id = currentCursor.getInt(currentCursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));// 获取专辑id
            currentCursor.close();
            String albumArt = getAlbumArt(album_id);// 获取专辑路径
            if (albumArt != null) {
                Bitmap bm = BitmapFactory.decodeFile(albumArt);
                img_headimage.setImageBitmap(bm);
            }
        }
    }
}
