package cn.galrafen.cmaker

import android.app.Application
import android.content.Context

import androidx.room.Room

import cn.galrafen.cmaker.data.database.AppDatabase
import cn.galrafen.cmaker.utils.SpUtils

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

/**
 * Holds the application context, the works database and the WeChat and QQ objects. The SDK
 * objects are made only once the user has accepted the protocol (stored by MainActivity).
 */
class CMApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        appDataBase = Room.databaseBuilder(this, AppDatabase::class.java, "app_database.db")
            .allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .build()
        if (SpUtils.getBoolean(this, "is_not_show_notice_again", false)) {
            initSDK()
        }
    }

    fun initSDK() {
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        wxapi.registerApp("YOUR_WX_APP_ID")
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
    }

    companion object {
        private lateinit var instance: CMApplication

        lateinit var wxapi: IWXAPI
        lateinit var mTencent: Tencent
        lateinit var appDataBase: AppDatabase

        @JvmStatic
        fun getContext(): Context = instance
    }
}
