package ws.cactus.alarmamundial;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

import ws.cactus.alarmamundial.services.MatchListUpdaterService;
import ws.cactus.alarmamundial.services.PhotoListUpdaterService;
import ws.cactus.alarmamundial.services.StatsUpdaterService;
import ws.cactus.alarmamundial.utils.AlarmHelper;
import ws.cactus.alarmamundial.utils.CacheHelper;
import ws.cactus.alarmamundial.utils.NewPhotosNotification;

public class MainActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A configuration builds thread pools, so it is made only the first time.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }

        /*
         * Start the updater services
         */
        startService(new Intent(this, MatchListUpdaterService.class));
        startService(new Intent(this, StatsUpdaterService.class));
        startService(new Intent(this, PhotoListUpdaterService.class));
        
        AlarmHelper.checkAlarmUpdate(this);

        /* Check for notification of new photos */
        NewPhotosNotification.checkDate(this);
        
        /*
         * If we not have data on cache, load the data that is inside assets folder
         */
        final AssetManager assets = getAssets();
        final CacheHelper helper = new CacheHelper(this);

        // One try covers every key, so a failed asset skips the keys after it; those stay missing
        // and are written on a later onCreate.
        try {
            
            // A key is written only when absent, so an existing cached value is never replaced by
            // the bundled asset.
            if(!helper.contains("partidos")) {
                helper.put("partidos", assets.open("data/partidos.json"));
            }
            
            if(!helper.contains("equipos")) {
                helper.put("equipos", assets.open("data/equipos.json"));
            }
            
            if(!helper.contains("tablas")) {
                helper.put("tablas", assets.open("data/tablas.json"));
            }
            
            if(!helper.contains("imagenes.es")) {
                helper.put("imagenes.es", assets.open("data/imagenes.es.json"));
            }
            
            if(!helper.contains("imagenes.en")) {
                helper.put("imagenes.en", assets.open("data/imagenes.en.json"));
            }
            
            if(!helper.contains("imagenes.fr")) {
                helper.put("imagenes.fr", assets.open("data/imagenes.fr.json"));
            }
            
        } catch(IOException e) {
            
            // DEBUG is true in this build, so the error is logged.
            if(BuildConfig.DEBUG) {
                Log.e(TAG, "Error on files", e);
            }
        }

        // The layout is set only after the seeding above has finished on the main thread.
        setContentView(R.layout.activity_main);
    }

    /**
     * Support-v4 19.1 builds the layout's fragment tag only in the three-argument onCreateView;
     * newer platforms call this four-argument one first, which would hand the tag to the
     * platform's own fragments.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return onCreateView(name, context, attrs);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, but don't display it.
        getMenuInflater().inflate(R.menu.main, menu);
        return false;
    }

    /**
     * Configuration changes such as rotation also destroy the activity, so the services are
     * stopped here and started again in onCreate.
     */
    @Override
    protected void onDestroy() {

        // Stop the updater services
        stopService(new Intent(this, StatsUpdaterService.class));
        stopService(new Intent(this, MatchListUpdaterService.class));
        stopService(new Intent(this, PhotoListUpdaterService.class));

        super.onDestroy();
    }

}
