/*
 * Runs the certificate editor screen. A background drawable is fitted into the free space to fix
 * the canvas size (cWidth, cHeight), and editable text, image and line views are stacked on rlRoot
 * and tracked in adjustViewList, each placed by rates relative to that canvas. Content comes from
 * a saved record, one of the built-in JSON templates, or nothing. getOpusJson turns the views back
 * into JSON for saving, for rebuilding after a background or configuration change, and rlRoot is
 * rendered to a bitmap for download and sharing. Most layout work is posted 100 ms later so
 * measured sizes exist, and initBg's block must run before any view is added.
 */
package cn.galrafen.cmaker.ui.edit

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.PermissionChecker

import cn.galrafen.cmaker.AppActivity
import cn.galrafen.cmaker.CMApplication
import cn.galrafen.cmaker.Constant
import cn.galrafen.cmaker.R
import cn.galrafen.cmaker.data.net.ApiFactory
import cn.galrafen.cmaker.ui.about.QQIUiListener
import cn.galrafen.cmaker.ui.about.charge.ChargeForProActivity
import cn.galrafen.cmaker.ui.about.help.QuestionsActivity
import cn.galrafen.cmaker.ui.edit.bean.ImgConfig
import cn.galrafen.cmaker.ui.edit.bean.LineConfig
import cn.galrafen.cmaker.ui.edit.bean.OpusContentConfig
import cn.galrafen.cmaker.ui.edit.bean.TextConfig
import cn.galrafen.cmaker.utils.BitmapUtils
import cn.galrafen.cmaker.utils.FileUtils
import cn.galrafen.cmaker.utils.SpUtils
import cn.galrafen.cmaker.utils.StringUtils
import cn.galrafen.cmaker.utils.SystemUtils
import cn.galrafen.cmaker.utils.TimeUtils
import cn.galrafen.cmaker.view.AdjustImageView
import cn.galrafen.cmaker.view.AdjustLineView
import cn.galrafen.cmaker.view.AdjustTextView
import cn.galrafen.cmaker.view.CommonTitleView
import cn.galrafen.cmaker.view.IEditBaseView
import cn.galrafen.cmaker.view.VerticalScrollTextView
import cn.galrafen.cmaker.view.dialog.BgSelectDialog
import cn.galrafen.cmaker.view.dialog.ColorChangeDialog
import cn.galrafen.cmaker.view.dialog.FontSelectDialog
import cn.galrafen.cmaker.view.dialog.PhotoSelectDialog
import cn.galrafen.cmaker.view.dialog.RemindDialog
import cn.galrafen.cmaker.view.dialog.ShareChannelSelectDialog
import cn.galrafen.cmaker.view.dialog.ViewAddOptionDialog
import cn.galrafen.imagepicklibrary.model.TResult

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class EditActivity : AppActivity() {

    /**
     * Log tag used only by saveContentToServer.
     */
    private val TAG = "EditActivity"
    /**
     * Read once when the activity is constructed; initData and onConfigurationChanged split it on
     * "__" into the tip lines, and fall back to splitting Constant.REMIND_TEXT when it holds no
     * "__".
     */
    val remind: String = SpUtils.getString(
        CMApplication.getContext(), Constant.SP_EDIT_REMIND,
        Constant.REMIND_TEXT
    )
    /**
     * The canvas container: every editable view and the watermark are children here, and initBg
     * gives it exactly ivBg's size so child positions and rendered bitmaps match the background.
     */
    internal lateinit var rlRoot: RelativeLayout
    private lateinit var ctvTitle: CommonTitleView
    private lateinit var tvRemind: VerticalScrollTextView
    /**
     * Null until initBg adds the watermark for a non-VIP user; every removal also checks
     * indexOfChild because the view may already have been taken off rlRoot.
     */
    internal var qrImg: ImageView? = null
    /**
     * Background image view, resized in initBg to the drawable's aspect ratio inside spaceBg.
     */
    private lateinit var ivBg: ImageView
    /**
     * Area the background may occupy; its measured size drives the fit, taps on it deselect
     * everything, and it hosts the delayed layout callbacks.
     */
    private lateinit var spaceBg: View
    private lateinit var floatButton: FloatingActionButton
    private lateinit var btnBg: Button
    private lateinit var cbRefer: CheckBox
    /**
     * Shown only while cbRefer is checked; download unchecks the box first so the guides are
     * hidden before rlRoot is rendered.
     */
    private lateinit var groupRefer: ConstraintLayout //参考线组
    private lateinit var btnSwitch: Button
    private lateinit var btnDownload: Button
    private lateinit var llSave: LinearLayout //保存按钮
    internal lateinit var llVip: LinearLayout

    /**
     * Dialogs below are created lazily on first use and then reused; reBuildUI dismisses only
     * addOptDialog and shareDialog.
     */
    private var bgSelectDialog: BgSelectDialog? = null
    internal var colorChangeDialog: ColorChangeDialog? = null
    internal var fontSelectDialog: FontSelectDialog? = null
    private var addOptDialog: ViewAddOptionDialog? = null
    private var shareDialog: ShareChannelSelectDialog? = null
    /**
     * Holds only the most recent subscription: each image load and each download overwrites it, so
     * onDestroy disposes just that last one.
     */
    private var disposable: Disposable? = null

    /**
     * Stays 0 until initBg's delayed block runs; every rate-to-pixel conversion multiplies by
     * cWidth or cHeight, so a view added earlier would get zero positions and sizes.
     */
    internal var cWidth = 0 //画板宽度
    internal var cHeight = 0 //画板高度
    /**
     * Record id from the intent; -1 means the work has no stored record, which onExitRemind treats
     * as nothing to lose when the canvas is also empty.
     */
    var id = -1
    /**
     * Drawable resource id kept as a decimal string and converted with toInt wherever it is used,
     * so a stored bgId must be a numeric string.
     */
    var bgResId = R.drawable.bg_174.toString()
    /**
     * Refreshed in onResume when the user is not VIP; onActivityResult reads its own local copy
     * from preferences instead of this field.
     */
    var remainCount = 0
    /**
     * Once set by confirming the spend dialog, onActivityResult no longer offers to use a free
     * count for this editing session.
     */
    var qrImgRemoved = false // 二维码是否已删除

    /**
     * List order is the stacking order: the last element is the topmost view, and makeViewToTop
     * and btnSwitch keep it in step with rlRoot's child order by moving views to the end of both.
     */
    internal val adjustViewList: MutableList<IEditBaseView> = ArrayList()

    /**
     * 三好学生
     */
    private val cerStrSanhaoxuesheng =
        "{\"imgConfigList\":[],\"lineConfigList\":[{\"bgH\":758,\"bgW\":1080,\"heightRate\":0.0026385225,\"lineColor\":-16777216,\"transXRate\":0.08997745,\"transYRate\":0.35277736,\"widthRate\":0.18425927}],\"textConfigList\":[{\"alignType\":3,\"bgH\":758,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.6379999,\"lineSpace\":0.0,\"text\":\"奖状\",\"textColor\":-605676,\"textFont\":\"fonts/jianli.ttf\",\"textSizeRate\":0.11208332,\"transXRate\":0.22685185,\"transYRate\":0.12862797},{\"alignType\":3,\"bgH\":758,\"bgW\":1080,\"isBold\":false,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":26.89999,\"text\":\"                   同学在2021年度上学年表现优异，成绩突出，被评为\",\"textColor\":-16777216,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.02762723,\"transXRate\":0.036111113,\"transYRate\":0.2989446},{\"alignType\":3,\"bgH\":758,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"张三\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.037777774,\"transXRate\":0.053078122,\"transYRate\":0.3071006},{\"alignType\":3,\"bgH\":758,\"bgW\":1080,\"isBold\":false,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":26.89999,\"text\":\" 特发此状，以资鼓励！\",\"textColor\":-16777216,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.02762723,\"transXRate\":0.14814815,\"transYRate\":0.55026376},{\"alignType\":3,\"bgH\":758,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"三好学生\",\"textColor\":-16777216,\"textFont\":\"fonts/jianli.ttf\",\"textSizeRate\":0.086157404,\"transXRate\":0.24027778,\"transYRate\":0.4135884},{\"alignType\":3,\"bgH\":758,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"XX中学101班\\n2021年1月1日\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.023541672,\"transXRate\":0.5541667,\"transYRate\":0.64775723}]}"

    /**
     * 员工优秀
     */
    private val cerStrYouxiuyuangong =
        "{\"imgConfigList\":[],\"lineConfigList\":[{\"bgH\":763,\"bgW\":1080,\"heightRate\":0.0,\"lineColor\":-16777216,\"transXRate\":0.12602328,\"transYRate\":0.28537303,\"widthRate\":0.17533857},{\"bgH\":763,\"bgW\":1080,\"heightRate\":0.0,\"lineColor\":-16777216,\"transXRate\":0.2169955,\"transYRate\":0.34480947,\"widthRate\":0.15462963}],\"textConfigList\":[{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"XXXX有限公司\\n2030.03.03\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.026003089,\"transXRate\":0.60625,\"transYRate\":0.66939706},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":3.9000044,\"text\":\"在我公司                部门工作成绩优异，和公司一路风雨同行，工作兢\\n兢业业，无私奉献，以忠诚与才智为企业和品牌的发展做出了卓越的\\n贡献，特授予荣誉称号：\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.022638869,\"transXRate\":0.07430556,\"transYRate\":0.33722138},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":false,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"优秀员工\",\"textColor\":-5007535,\"textFont\":\"fonts/jianli.ttf\",\"textSizeRate\":0.08657408,\"transXRate\":0.23865739,\"transYRate\":0.47051114},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"批准人签名：\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.01929013,\"transXRate\":0.16134259,\"transYRate\":0.66415465},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"特发此证，以资鼓励。\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.021141965,\"transXRate\":0.15925926,\"transYRate\":0.61173004},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"先生/女士：\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.02194445,\"transXRate\":0.17706336,\"transYRate\":0.28072482},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"荣誉证书\",\"textColor\":-10921114,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.07476852,\"transXRate\":0.2618821,\"transYRate\":0.03896505}]}"

    /**
     * 最佳老公
     */
    private val cerStrZuijialaogong =
        "{\"imgConfigList\":[],\"lineConfigList\":[{\"bgH\":763,\"bgW\":1080,\"heightRate\":0.002621232,\"lineColor\":-16777216,\"transXRate\":0.24814814,\"transYRate\":0.35124508,\"widthRate\":0.5}],\"textConfigList\":[{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":false,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.25600013,\"lineSpace\":0.0,\"text\":\"年度最佳老公\",\"textColor\":-6599090,\"textFont\":\"fonts/ruizizhenyan.ttf\",\"textSizeRate\":0.059999995,\"transXRate\":0.18981482,\"transYRate\":0.2778506},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"张三丰\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.04796296,\"transXRate\":0.34074074,\"transYRate\":0.39777195},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.08699997,\"lineSpace\":2.2000012,\"text\":\"张三丰同志在2021年度中任劳任怨，对老婆照顾无微不至，体贴入微，\\n家务活干的有声有色，任劳任怨，表现优异，特发此证，以资鼓励！\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.019443031,\"transXRate\":0.089351855,\"transYRate\":0.49410224},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":false,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"签发人：\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.0211111,\"transXRate\":0.6092591,\"transYRate\":0.663827},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":false,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"签发日期：\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.0211111,\"transXRate\":0.60925925,\"transYRate\":0.71998686},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":false,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.08399999,\"lineSpace\":0.0,\"text\":\"Certificate\",\"textColor\":-9935001,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.0650505,\"transXRate\":0.20833333,\"transYRate\":0.024246396},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":false,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.08399999,\"lineSpace\":0.0,\"text\":\"of\",\"textColor\":-9935001,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.034494944,\"transXRate\":0.30833334,\"transYRate\":0.17542596},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":false,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.08399999,\"lineSpace\":0.0,\"text\":\"Honor\",\"textColor\":-9935001,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.035729505,\"transXRate\":0.3712963,\"transYRate\":0.17457406}]}"

    /**
     * 最美妈妈
     */
    private val cerStrZuimeimama =
        "{\"imgConfigList\":[],\"lineConfigList\":[{\"bgH\":763,\"bgW\":1080,\"heightRate\":0.0,\"lineColor\":-16777216,\"transXRate\":0.68796295,\"transYRate\":0.6802097,\"widthRate\":0.17685185}],\"textConfigList\":[{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":false,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.194,\"lineSpace\":0.0,\"text\":\"荣誉证书\",\"textColor\":-9733208,\"textFont\":\"fonts/ruizizhenyan.ttf\",\"textSizeRate\":0.06585648,\"transXRate\":0.25509265,\"transYRate\":0.15923984},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":3.4000027,\"text\":\"亲爱的妈妈：\\n        为表彰您一直以家庭为中心，为了我费心费力，任劳\\n任怨，对全家人无微不至地关爱，为家庭无私奉献。特授\\n予您以下称号\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.02531305,\"transXRate\":0.09490741,\"transYRate\":0.27719527},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"最美妈妈\",\"textColor\":-3080092,\"textFont\":\"fonts/jianli.ttf\",\"textSizeRate\":0.09652778,\"transXRate\":0.21851853,\"transYRate\":0.4901704},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":13.799997,\"text\":\"颁发人：添加签名\\n有效期：永久有效\",\"textColor\":-11776948,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.019382717,\"transXRate\":0.5763889,\"transYRate\":0.64547837}]}"

    /**
     * 吃货认证
     */
    private val cerStrChihuorenzheng =
        "{\"imgConfigList\":[],\"lineConfigList\":[{\"bgH\":1527,\"bgW\":1080,\"heightRate\":0.0013097577,\"lineColor\":-16777216,\"transXRate\":0.21273148,\"transYRate\":0.5455141,\"widthRate\":0.57685184},{\"bgH\":1527,\"bgW\":1080,\"heightRate\":0.0,\"lineColor\":-16777216,\"transXRate\":0.31851846,\"transYRate\":0.30615583,\"widthRate\":0.20277777}],\"textConfigList\":[{\"alignType\":3,\"bgH\":1527,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.282,\"lineSpace\":0.0,\"text\":\"认证证书\",\"textColor\":-15990450,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.074074075,\"transXRate\":0.2199074,\"transYRate\":0.12131631},{\"alignType\":3,\"bgH\":1527,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.18200001,\"lineSpace\":0.0,\"text\":\"CERTIFICATE OF AUTHORIZATION\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.027383829,\"transXRate\":0.14305556,\"transYRate\":0.22757035},{\"alignType\":3,\"bgH\":1527,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.18,\"lineSpace\":-0.40000015,\"text\":\"吃货认证\",\"textColor\":-8381089,\"textFont\":\"fonts/jianli.ttf\",\"textSizeRate\":0.10162037,\"transXRate\":0.17314816,\"transYRate\":0.48526523},{\"alignType\":3,\"bgH\":1527,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":10.599999,\"text\":\"        兹证明，                 同志一直以来以吃遍天下\\n美食为己任，不是在吃东西就是在吃东西的路上\\n，吃货本质暴露无遗，乃百年难遇之吃货奇才，\\n特颁发此认证，望今后再接再厉，把吃货的精神\\n发扬光大\",\"textColor\":-13290187,\"textFont\":\"\",\"textSizeRate\":0.03001336,\"transXRate\":0.093055554,\"transYRate\":0.29551396},{\"alignType\":3,\"bgH\":1527,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"证书编号：CM888866669999\",\"textColor\":-10855846,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.026491761,\"transXRate\":0.23402777,\"transYRate\":0.60821867},{\"alignType\":3,\"bgH\":1527,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":5.3999996,\"text\":\"认证机构：吃货联盟\\n认证日期：2021.06.18\",\"textColor\":-11513776,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.024592586,\"transXRate\":0.5349535,\"transYRate\":0.72642374},{\"alignType\":3,\"bgH\":1527,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"认证时效：2021.06.18-永久\",\"textColor\":-10855846,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.026491761,\"transXRate\":0.24976853,\"transYRate\":0.57360834}]}"

    /**
     * 好室友证书
     */
    private val cerStrHaoshiyou =
        "{\"imgConfigList\":[],\"lineConfigList\":[{\"bgH\":763,\"bgW\":1080,\"heightRate\":0.0,\"lineColor\":-16777216,\"transXRate\":0.2542432,\"transYRate\":0.2838095,\"widthRate\":0.1525303}],\"textConfigList\":[{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":5.999999,\"text\":\"        兹证明               同学在住宿期间，为人热情友善，任劳\\n任怨解决宿舍内大小事务，对室友处处帮扶，事事为室友\\n考虑，特授予以下荣誉认证：\",\"textColor\":-12237499,\"textFont\":\"\",\"textSizeRate\":0.028448887,\"transXRate\":0.054166675,\"transYRate\":0.26933163},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.24600002,\"lineSpace\":-16.3,\"text\":\"中国好室友\",\"textColor\":-3190190,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.06648151,\"transXRate\":0.20787036,\"transYRate\":0.40366971},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":false,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"颁发机构：国际友好宿舍联盟\\n颁发日期：2021.06.18\",\"textColor\":-14342875,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.019252874,\"transXRate\":0.5412036,\"transYRate\":0.6487549},{\"alignType\":3,\"bgH\":763,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.364,\"lineSpace\":0.0,\"text\":\"认证证书\",\"textColor\":-10721633,\"textFont\":\"fonts/jianli.ttf\",\"textSizeRate\":0.07361111,\"transXRate\":0.21203707,\"transYRate\":0.13368283}]}"

    /**
     * 良好市民证书
     */
    private val cerStrLianghaoshimin =
        "{\"imgConfigList\":[],\"lineConfigList\":[{\"bgH\":1528,\"bgW\":1080,\"heightRate\":6.5445027E-4,\"lineColor\":-16777216,\"transXRate\":0.25555557,\"transYRate\":0.34489527,\"widthRate\":0.21944444},{\"bgH\":1528,\"bgW\":1080,\"heightRate\":0.0,\"lineColor\":-16777216,\"transXRate\":0.69722223,\"transYRate\":0.8134817,\"widthRate\":0.20277777}],\"textConfigList\":[{\"alignType\":3,\"bgH\":1528,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"颁发日期：2021.06.18\",\"textColor\":-12961222,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.025185192,\"transXRate\":0.5189816,\"transYRate\":0.83678},{\"alignType\":3,\"bgH\":1528,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":15.400001,\"text\":\"        兹证明                      同志举止文明，讲究公德，为人\\n友善，孝老爱亲，团结邻里。宽以待人，严于律己。见义\\n勇为、乐于助人，与人为善，乐于帮助陌生人。\\n        重品行，讲文明，促和谐。道德情操高尚，社会形象\\n良好。在奉献社会，维护公共文明方面业绩突出，群众口\\n碑良好。\\n\\n特颁发此证，以资鼓励！\",\"textColor\":-16777216,\"textFont\":\"\",\"textSizeRate\":0.02905644,\"transXRate\":0.04953702,\"transYRate\":0.33828512},{\"alignType\":3,\"bgH\":1528,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"颁发机构：\",\"textColor\":-13355980,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.025185192,\"transXRate\":0.5175928,\"transYRate\":0.79613876},{\"alignType\":3,\"bgH\":1528,\"bgW\":1080,\"isBold\":true,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.0,\"lineSpace\":0.0,\"text\":\"CERTIFICATE OF AUTHORIZATION \",\"textColor\":-5045501,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.030830974,\"transXRate\":0.13518518,\"transYRate\":0.23802353},{\"alignType\":3,\"bgH\":1528,\"bgW\":1080,\"isBold\":false,\"isItalic\":false,\"isTitle\":false,\"isUnderLine\":false,\"letterSpacing\":0.198,\"lineSpace\":0.0,\"text\":\"良好市名认证证书\",\"textColor\":-5045501,\"textFont\":\"fonts/scbold.otf\",\"textSizeRate\":0.075231485,\"transXRate\":0.05277778,\"transYRate\":0.13219896}]}"

    /**
     * Template JSON strings selected by the intent's "position" extra; entries line up by index
     * with initBgList, and an index outside 0..6 throws when indexed.
     */
    private val initEleList = mutableListOf(
        cerStrSanhaoxuesheng, cerStrYouxiuyuangong, cerStrZuijialaogong,
        cerStrZuimeimama, cerStrChihuorenzheng, cerStrHaoshiyou, cerStrLianghaoshimin
    )

    /**
     * Background for each template, matched by index with initEleList; the same drawable may serve
     * several templates.
     */
    private val initBgList = mutableListOf(
        R.drawable.bg_143, R.drawable.bg_174, R.drawable.bg_174,
        R.drawable.bg_185, R.drawable.bg_119, R.drawable.bg_185,
        R.drawable.bg_44
    )

    /**
     * Also passed to setContentView by reBuildUI, which inflates a fresh view tree.
     */
    override fun getLayoutId(): Int = R.layout.activity_edit

    /**
     * Rebinds every lateinit view; called again by reBuildUI after setContentView, so fields
     * always point at the current tree, and the reference group starts hidden each time.
     */
    override fun initView() {
        ctvTitle = findViewById(R.id.ctv_title)
        tvRemind = findViewById(R.id.tv_remind)
        rlRoot = findViewById(R.id.rl_root)
        ivBg = findViewById(R.id.iv_bg)
        spaceBg = findViewById(R.id.space_bg)
        floatButton = findViewById(R.id.floatingActionButton)
        btnBg = findViewById(R.id.btn_bg)
        cbRefer = findViewById(R.id.cb_refer)
        groupRefer = findViewById(R.id.group_divider)
        groupRefer.visibility = View.GONE
        btnSwitch = findViewById(R.id.btn_switch)
        btnDownload = findViewById(R.id.btn_download)
        llSave = findViewById(R.id.ll_save)
        llVip = findViewById(R.id.ll_vip)
    }

    /**
     * Posted 100 ms so spaceBg has been measured; only the drawable's pixel size is read back from
     * options to compute the fit.
     */
    private fun initBg() {
        //处理背景图适屏
        spaceBg.postDelayed({
            val options = BitmapFactory.Options()
            BitmapFactory.decodeResource(resources, bgResId.toInt(), options)
            // wh/hh are the drawable size; hi is the space's width-to-height ratio and ri the
            // drawable's. A space relatively wider than the image is height-bound, otherwise
            // width-bound. Example: space 1000x800 gives hi 1.25, a 1080x763 drawable gives ri
            // about 1.415, so width becomes 1000 and height 763/1080*1000 = 706.
            val wh = options.outWidth * 1.0f
            val hh = options.outHeight * 1.0f
            val wi = spaceBg.width * 1.0f
            val hi = wi / spaceBg.height
            val ri = wh / hh
            if (hi > ri) {
                ivBg.layoutParams.height = spaceBg.height
                ivBg.layoutParams.width = (ri * spaceBg.height).toInt()
            } else {
                ivBg.layoutParams.width = spaceBg.width
                ivBg.layoutParams.height = (hh / wh * spaceBg.width).toInt()
            }
            // These layout sizes become the canvas size that all stored rates are multiplied by.
            cWidth = ivBg.layoutParams.width
            cHeight = ivBg.layoutParams.height
            ivBg.setBackgroundResource(bgResId.toInt())
            // rlRoot takes the background's exact size so child translations are relative to the
            // visible background.
            rlRoot.layoutParams.width = ivBg.layoutParams.width
            rlRoot.layoutParams.height = ivBg.layoutParams.height
            ivBg.requestLayout()
            rlRoot.requestLayout()

            //添加二维码
            val vipExpireDate = SpUtils.getLong(this, "vip_expires_date", 0)
            if (vipExpireDate < Date().time) {
                qrImg = ImageView(this)
                // Side is one sixth of the shorter canvas edge, height 20% taller, inset by one
                // side length from the bottom-left. Example: canvas 1000x706 gives qrWL 117, a
                // 117x140 box, and 117 px margins.
                val qrWL = Math.min(cWidth, cHeight) / 6
                val qrImgLayoutParams = RelativeLayout.LayoutParams(qrWL, qrWL + qrWL / 5)
                qrImgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                qrImgLayoutParams.bottomMargin = qrWL
                qrImgLayoutParams.leftMargin = qrWL
                qrImg?.setBackgroundResource(R.drawable.icon_qr_code)
                rlRoot.addView(qrImg, qrImgLayoutParams)
                qrImg?.setOnClickListener {
                    onShowRemind("升级到VIP可去除该二维码水印！")
                }
            }
        }, 100)
    }

    /**
     * Called again by reBuildUI so every listener is attached to the newly inflated views.
     */
    override fun initListener() {
        super.initListener()
        findViewById<Button>(R.id.sub_back).setOnClickListener { onExitRemind() }
        ctvTitle.setOnCommonTitleBackClickListener { onExitRemind() }
        ctvTitle.setOnCommonTitleIconSubClickListener {
            //帮助中心
            startActivity(Intent(this@EditActivity, QuestionsActivity::class.java))
        }
        spaceBg.setOnClickListener {
            changeEditStatus(null)
        }
        // Choosing a background stores the id and rebuilds: reBuildUI serialises the current views
        // and reloads them, so their rates are applied to the new canvas size.
        btnBg.setOnClickListener {
            if (bgSelectDialog == null) {
                bgSelectDialog = BgSelectDialog(this)
            }
            bgSelectDialog!!
                    .setLastBg(bgResId.toInt())
                    .setOnBgChooseClickListener { bgResId ->
                        this.bgResId = bgResId.toString()
                        reBuildUI()
                    }
                    .showPopupWindow()
        }
        cbRefer.setOnCheckedChangeListener { _, isChecked ->
            groupRefer.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        // Cycles the selection: clears the first selected view, selects the next index (wrapping),
        // and moves it to the top of both rlRoot and the list. With [A,B,C] and A selected, B is
        // chosen and the list becomes [A,C,B]; the next click wraps from index 3 to 0 and picks A.
        // With nothing selected the index goes from -1 to 0, the bottom view.
        btnSwitch.setOnClickListener {
            var canChangeIndex: Int = -1
            for (i in 0 until adjustViewList.size) {
                if (adjustViewList[i].editStatus) {
                    canChangeIndex = i
                    adjustViewList[i].setIsEditStatus(false)
                    break
                }
            }
            if (adjustViewList.size > 0) {
                canChangeIndex++
                adjustViewList[canChangeIndex % adjustViewList.size].setIsEditStatus(true)
                // The modulo index is recomputed on the unchanged list, so it refers to the same
                // view until removeAt runs.
                val view: View = adjustViewList[canChangeIndex % adjustViewList.size] as View
                rlRoot.removeView(view)//置顶
                adjustViewList.removeAt(canChangeIndex % adjustViewList.size)
                rlRoot.addView(view)
                adjustViewList.add(view as IEditBaseView)
            }
        }
        // The option listener is set again on every click, always bound to this activity.
        floatButton.setOnClickListener {
            if (addOptDialog == null) {
                addOptDialog = ViewAddOptionDialog(this)
            }
            addOptDialog?.setOnAddViewDialogClickListener(AddViewOptionListener(this))
            addOptDialog?.showPopupWindow(it)
        }
        // saveOpus blocks until saving ends, so the success message appears only afterwards; the
        // current millis string keys this save.
        llSave.setOnClickListener {
            saveOpus(System.currentTimeMillis().toString(), true)
            onShowRemind("保存成功！")
        }
        // Built once with download, VIP and share handlers; after reBuildUI dismisses it, the same
        // instance is shown again.
        btnDownload.setOnClickListener {
            if (shareDialog == null) {
                shareDialog = ShareChannelSelectDialog(this)
                    .isContainsDownload(true)
                    .setOnDownloadClickListener(ShareDownloadListener(this))
                    .setOnVipClickListener(ShareVipListener(this))
                    .setOnShareDialogClickListener(ShareChannelListener(this))
            }
            shareDialog?.showPopupWindow()
        }
        // Request code 200 is also the write-permission request code; onActivityResult separates
        // this case by requiring resultCode to be 200 as well.
        llVip.setOnClickListener {
            startActivityForResult(Intent(
                this@EditActivity,
                ChargeForProActivity::class.java
            ), 200)
        }
    }

    /**
     * Three entry paths: a saved record, a built-in template, or an empty canvas. Each calls
     * initBg before posting initOpus with the same 100 ms delay on spaceBg, so initBg's block is
     * queued first and cWidth/cHeight are set when views are added.
     */
    override fun initData() {
        super.initData()

        // When no "bg_type" extra is present the current default background is kept.
        bgResId = intent.getIntExtra("bg_type", bgResId.toInt()).toString()
        id = intent.getIntExtra("id", -1)
        val isFromHistory = intent.getBooleanExtra("is_from_history", false)
        val isInitMould = intent.getBooleanExtra("is_init_mould", false)
        val mouldIndex = intent.getIntExtra("position", 0)
        // getEle returns the record directly, so the lookup runs on the calling thread before the
        // canvas is built.
        if (isFromHistory && id != -1) {
            val ele = CMApplication.appDataBase.eleDao().getEle(id)
            val optJson = Gson().fromJson<OpusContentConfig>(
                ele.config, OpusContentConfig::class.java
            )
            // A record with a null bgId keeps the background from the intent.
            bgResId = ele.bgId ?: bgResId
            initBg()
            spaceBg.postDelayed({
                Log.e("optJson", ele.config ?: "")
                initOpus(optJson!!)
            }, 100)
        } else if (isInitMould) {
            // The template and its background share mouldIndex.
            val mould = initEleList[mouldIndex]
            val optJson = Gson().fromJson<OpusContentConfig>(
                mould, OpusContentConfig::class.java
            )
            bgResId = initBgList[mouldIndex].toString()
            initBg()
            spaceBg.postDelayed({
                initOpus(optJson!!)
            }, 100)
        } else {
            initBg()
        }
        if (remind.contains("__")) {
            tvRemind.setTextRemind(remind.split("__").toMutableList())
        } else {
            tvRemind.setTextRemind(Constant.REMIND_TEXT.split("__").toMutableList())
        }
        // Tips appear half a second after start, once the view has been laid out.
        tvRemind.postDelayed({
            tvRemind.visibility = View.VISIBLE
            tvRemind.startScroll()
        }, 500)
    }

    /**
     * @param config  构建的文本配置
     * @param autoAdd 是否自动添加（非动作，自动构建生成则不会进入编辑模式）
     */
    internal fun addAdjustText(config: TextConfig?, autoAdd: Boolean) {
        // The view's own textConfig is read back and mutated from here on; getOpusJson later
        // serialises this same object.
        val adjustTextView = AdjustTextView(this)
        adjustTextView.setTextConfig(config)
        val textConfig = adjustTextView.textConfig
        // Canvas size is written into the config, so a saved work records the canvas it was last
        // laid out on.
        textConfig.bgW = cWidth
        textConfig.bgH = cHeight
        adjustTextView.text = Editable.Factory.getInstance().newEditable(textConfig.text)
        adjustTextView.setIsTitle(textConfig.isTitle)
        // Font size in pixels is the rate times the canvas width; a rate of 0.112 on a 1000 px
        // canvas gives 112 px.
        adjustTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textConfig.textSizeRate * cWidth
        )
        adjustTextView.setTextColor(textConfig.textColor)
        val textLP = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // -1111 marks a view never placed: titles centre horizontally and also vertically on first
        // add, other text centres in the parent. Otherwise rates become translations, e.g.
        // transXRate 0.227 on a 1000 px canvas moves the view 227 px.
        if (textConfig.isTitle) {
            textLP.addRule(RelativeLayout.CENTER_HORIZONTAL)
            if (textConfig.transYRate == -1111.0f)  // 说明是初次添加
                textLP.addRule(RelativeLayout.CENTER_VERTICAL)
            else adjustTextView.translationY = textConfig.transYRate * cHeight
        } else {
            if (textConfig.transXRate == -1111.0f) {  // 说明是初次添加
                textLP.addRule(RelativeLayout.CENTER_IN_PARENT)
            } else {
                adjustTextView.translationX = textConfig.transXRate * cWidth
                adjustTextView.translationY = textConfig.transYRate * cHeight
            }
        }
        adjustTextView.letterSpacing = textConfig.letterSpacing
        adjustTextView.setLineSpace(textConfig.lineSpace)
        adjustTextView.setFontPath(textConfig.textFont)
        adjustTextView.setBold(textConfig.isBold)
        adjustTextView.setUnderLine(textConfig.isUnderLine)
        adjustTextView.setOnViewOptionClickListener(AdjustTextOptionListener(adjustTextView, this))
        // The view joins rlRoot and the list together, keeping stacking order and list order the
        // same.
        rlRoot.addView(adjustTextView, textLP)
        adjustViewList.add(adjustTextView)
        // After layout, the centering rules are dropped and the position they produced is copied
        // into the translation, so the view stays put and later drags start from its real place.
        // Titles keep horizontal centering.
        adjustTextView.postDelayed({
            val lp = adjustTextView.layoutParams as RelativeLayout.LayoutParams
            if (adjustTextView.textConfig.isTitle) {
                lp.removeRule(RelativeLayout.CENTER_VERTICAL)
                adjustTextView.translationY = adjustTextView.y //重新设置margin只是改变margin值，并不会立刻更新view的位置，从而导致拖动从错误位置拖起
            } else {
                lp.removeRule(RelativeLayout.CENTER_IN_PARENT)
                lp.removeRule(RelativeLayout.CENTER_HORIZONTAL)
                adjustTextView.translationX = adjustTextView.x
                adjustTextView.translationY = adjustTextView.y
            }
            adjustTextView.requestLayout()
            // Text that wraps but has no explicit line break is forced onto one line; text
            // containing "\n" stays multi-line.
            if (adjustTextView.lineCount > 1 && !adjustTextView.text.toString().contains("\n")) {
                adjustTextView.setSingleLine(true)
            } else {
                adjustTextView.setSingleLine(false)
            }
            // Clears any selection first; a view added by user action is then selected, while one
            // built from a config stays unselected.
            changeEditStatus(null)
            if (!autoAdd) {
                adjustTextView.setIsEditStatus(true)
            }
        }, 100)
    }

    /**
     * 添加图像到画板，path不为空时以path作为图片的uri
     */
    private fun addAdjustImg(config: ImgConfig?, path: String?, autoAdd: Boolean) {
        // Unlike text and line views, image views are wired with an inline listener rather than a
        // listener class.
        val adjustImageView = AdjustImageView(this)
        adjustImageView.setImgConfig(config)
        adjustImageView.setOnViewOptionClickListener(object :
                AdjustImageView.OnViewOptionClickListener {
            // Deleting detaches the view from both rlRoot and the list, so it drops out of later
            // saves.
            override fun onDelete() {
                rlRoot.removeView(adjustImageView)
                adjustViewList.remove(adjustImageView)
            }

            // Starting an edit raises the image above the others before selecting it.
            override fun onEditStart() {
                makeViewToTop(adjustImageView)
                changeEditStatus(adjustImageView)
            }
        })
        val imgConfig = adjustImageView.imgConfig
        // When rebuilding from a saved config, scale is adjusted by the ratio of new to old canvas
        // size. Example: scaleX 1.0 saved at bgW 1080, loaded on a 900 px canvas, becomes 0.833. A
        // stored width of 0 skips this so there is no division by zero.
        if (autoAdd && imgConfig.bgW != 0) {
            imgConfig.scaleX = imgConfig.scaleX * cWidth / imgConfig.bgW
            imgConfig.scaleY = imgConfig.scaleY * cHeight / imgConfig.bgH
        }
        imgConfig.bgW = cWidth
        imgConfig.bgH = cHeight
        // A non-empty path replaces the stored uri; initOpus passes "" so saved images keep their
        // uri.
        if (StringUtils.isNotEmpty(path)) {
            imgConfig.uri = path!!
        }
        // The bitmap is decoded off the main thread; the !! turns a null result into an error,
        // which reaches the error handler and shows the failure message.
        disposable = Single.just(imgConfig.uri)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.newThread())
            .map<Bitmap>(object : Function<String, Bitmap> {
                @Throws(Exception::class)
                override fun apply(it: String): Bitmap {
                    return BitmapUtils.getBitmapWithDiffType(this@EditActivity, it)!!
                }

            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The view enters rlRoot and the list only after its bitmap loads, hidden until
                // the delayed block applies its geometry.
                adjustImageView.setImageBitmap(it)
                adjustImageView.visibility = View.INVISIBLE
                rlRoot.addView(adjustImageView)
                adjustViewList.add(adjustImageView)
            }, {
                onShowRemind("资源添加失败！")
            })
        // The view is not yet attached, so postDelayed waits until the subscriber attaches it; a
        // failed load never attaches it and this block never runs. The centre is the stored rates
        // times the canvas size.
        adjustImageView.postDelayed({
            adjustImageView.setCenterPoint(
                PointF(imgConfig.centerXRate * cWidth, imgConfig.centerYRate * cHeight)
            )
            adjustImageView.setScaleXY(imgConfig.scaleX, imgConfig.scaleY)
            adjustImageView.setImageDegree(imgConfig.degree)
            adjustImageView.visibility = View.VISIBLE
            changeEditStatus(null)
            if (!autoAdd) {
                adjustImageView.setIsEditStatus(true)
            }
        }, 100)
    }

    /**
     * 显示图片选择器
     */
    internal fun showImgPicker() {
        // Both storage read and camera permission are checked.
        val hasReadStoragePermission =
            PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val hasCameraPermission =
            PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)
        // On Android M and above with either permission missing, a dialog explains the need and
        // its confirm button opens the same picker; the return keeps the picker from also opening
        // right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED
                    || hasCameraPermission != PackageManager.PERMISSION_GRANTED)) {
            onShowRemindDialog(
                "添加自定义图片到证书中需要获取以下权限（否则无法添加自定义图片）：",
                "1.文件/照片的读取权限\n2.摄像头使用权限"
            ) { d ->
                d.dismiss()
                PhotoSelectDialog.Builder(this, this)
                    .setTitle("选择图片")
                    .setCrop(true)//是否裁剪
                    .setLimit(1)//图片数量
                    .setSquare(false)//方形剪切
                    .create()
                    .show()
            }
                return
        }
        // Opens a cropping picker for one image with free aspect ratio; the result arrives in
        // takeSuccess or takeFail.
        PhotoSelectDialog.Builder(this,this)
            .setTitle("选择图片")
            .setCrop(true)//是否裁剪
            .setLimit(1)//图片数量
            .setSquare(false)//方形剪切
            .create()
            .show()
    }

    internal fun addAdjustLine(config: LineConfig?, autoAdd: Boolean) {
        val adjustLineView = AdjustLineView(this)
        adjustLineView.setLineConfig(config)
        val lineConfig = adjustLineView.lineConfig
        lineConfig.bgW = cWidth
        lineConfig.bgH = cHeight
        adjustLineView.setLineColor(lineConfig.lineColor)
        // Width is widthRate times the canvas width, height is the view's defaultHeight plus
        // heightRate times the canvas height. Example: widthRate 0.184 on 1000 px gives 184 px;
        // heightRate 0.00264 on 706 px gives 1 px after truncation, added to defaultHeight.
        val lineLP = RelativeLayout.LayoutParams(
            (adjustLineView.lineConfig.widthRate * adjustLineView.lineConfig.bgW).toInt(),
            adjustLineView.defaultHeight + (adjustLineView.lineConfig.heightRate * adjustLineView.lineConfig.bgH).toInt()
        )
        adjustLineView.setLineHeight((adjustLineView.lineConfig.heightRate * adjustLineView.lineConfig.bgH).toInt())
        // Same first-add sentinel as text: an unplaced line is centred.
        if (lineConfig.transXRate == -1111.0f) {  // 说明是初次添加
            lineLP.addRule(RelativeLayout.CENTER_IN_PARENT)
        } else {
            adjustLineView.translationX = lineConfig.transXRate * cWidth
            adjustLineView.translationY = lineConfig.transYRate * cHeight
        }
        adjustLineView.setOnViewOptionClickListener(AdjustLineOptionListener(adjustLineView, this))
        rlRoot.addView(adjustLineView, lineLP)
        adjustViewList.add(adjustLineView)
        // As with text, the centering rule is replaced by the resulting coordinates; removing
        // CENTER_HORIZONTAL, which lines never add, has no effect.
        adjustLineView.postDelayed({
            val lp = adjustLineView.layoutParams as RelativeLayout.LayoutParams
            lp.removeRule(RelativeLayout.CENTER_IN_PARENT)
            lp.removeRule(RelativeLayout.CENTER_HORIZONTAL)
            adjustLineView.translationX = adjustLineView.x
            adjustLineView.translationY = adjustLineView.y
            Log.e(
                "margin",
                "marginx:" + adjustLineView.translationX + " marginy:" + adjustLineView.translationY
            )
            adjustLineView.requestLayout()
            changeEditStatus(null)
            if (!autoAdd) {
                adjustLineView.setIsEditStatus(true)
            }
        }, 100)
    }

    /**
     * 将一个view置于最顶端，前提是这个view已经添加至container
     */
    internal fun makeViewToTop(view: View) {
        // The view is moved to the end of both rlRoot's children and the list, so it draws on top
        // and is the last saved.
        rlRoot.removeView(view)
        adjustViewList.remove(view as IEditBaseView)
        rlRoot.addView(view)
        adjustViewList.add(view)
    }

    /**
     * 改变编辑状态
     * @param editView 进入编辑状态的View
     */
    internal fun changeEditStatus(editView: IEditBaseView?) {
        // Every selected view is cleared, then the given view, if any, is selected; the keyboard
        // opens only for a text view and is hidden in every other case.
        val length = adjustViewList.size
        for (i in 0 until length) {
            if (adjustViewList[i].editStatus) {
                val editBaseView = adjustViewList[i]
                editBaseView.setIsEditStatus(false)
            }
        }
        editView?.setIsEditStatus(true)
        if (editView != null && editView is AdjustTextView) {
            SystemUtils.getInstance().showSoftInput(this, editView)
        } else {
            SystemUtils.getInstance().hideSoftInput(this)
        }
        // Any selection change, even a tap that only deselects, counts as an unsaved change for
        // onExitRemind.
        savedLastChanged = false
    }

    /**
     * Starts true so a freshly opened screen can be left without a prompt until the first
     * selection change.
     */
    internal var savedLastChanged = true

    // ############################################
    // ----------------Image pick------------------
    // ############################################

    override fun takeSuccess(result: TResult?) {
        // A picked image is added at its original path and selected for editing.
        result?.let {
            addAdjustImg(null, it.image.originalPath,false)
        }
    }

    private fun initOpus(opusContentConfig: OpusContentConfig) {
        // Only views still attached to the current rlRoot are removed; after reBuildUI the old
        // views belong to the discarded tree and are simply dropped by clear().
        for (i in 0 until adjustViewList.size) {
            if (rlRoot.indexOfChild(adjustViewList[i] as View) != -1) {
                rlRoot.removeView(adjustViewList[i] as View)
            }
        }
        adjustViewList.clear()
        Log.e("initOpus", adjustViewList.size.toString())
        // Texts are added first, then images, then lines. Text and line views join the list at
        // once, but images join only when their bitmap loads, so images may end up above lines.
        val textConfigList: List<TextConfig> = opusContentConfig.textConfigList
        for (i in textConfigList.indices) {
            addAdjustText(textConfigList[i], true)
        }
        val imgConfigList: List<ImgConfig> = opusContentConfig.imgConfigList
        for (i in imgConfigList.indices) {
            addAdjustImg(imgConfigList[i], "", true)
        }
        val lineConfigList: List<LineConfig> = opusContentConfig.lineConfigList
        for (i in lineConfigList.indices) {
            addAdjustLine(lineConfigList[i], true)
        }
    }

    private fun saveOpus(currentTime: String, saveToDatabase: Boolean): String {
        // runBlocking holds the calling thread, the main thread in every caller here, until
        // saveOpusElement finishes, and returns its string.
        return runBlocking {
            async {
                saveOpusElement(currentTime, saveToDatabase)
            }.await()
        }
    }

    /**
     * 以画板上最大字号字体内容作为简介内容
     */
    internal fun createRemark(): String {
        // Picks the text view with the largest font size and returns its text; with no text views
        // the result is "". Sizes 112, 40 and 112 px select the first 112 px view.
        var tempTextView: AdjustTextView? = null
        for (editBaseView in adjustViewList) {
            if (editBaseView is AdjustTextView) {
                // The largest text size wins, and the first one wins on a tie.
                if (tempTextView == null || tempTextView.getTextSize() < editBaseView.getTextSize()) {
                    tempTextView = editBaseView
                }
            }
        }
        return tempTextView?.text?.toString() ?: ""
    }

    /**
     * 创建缩略图
     */
    internal suspend fun createThumbnail(currentTime: String): String {
        // Renders rlRoot, scales it to 200 px wide keeping aspect ratio, and writes a PNG named
        // after currentTime. A 1000x706 render becomes 200x141. Returns "" when the pictures
        // folder is missing, the render is null, or no file is written.
        return withContext(Dispatchers.IO) {
            val folder = baseContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            var path: String? = ""
            if (folder != null && folder.exists()) {
                var bitmap =
                    BitmapUtils.getInstance().decodeGroupViewAsBitmap(rlRoot)
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        200,
                        (bitmap.height.toFloat() / bitmap.width * 200).toInt(),
                        false
                    )
                    val bitmapFile = FileUtils
                        .getInstance()
                        .bitmapToFile(
                            baseContext,
                            bitmap,
                            "$currentTime.png",
                            2
                        )
                    path = bitmapFile?.path ?: ""
                    Log.e("amos", "path:$path")
                    bitmapFile?.path?.let {
                        return@withContext it
                    }
                }
            }
            return@withContext ""
        }
    }

    /**
     * 获取作品JSON
     */
    internal fun getOpusJson(): String {
        // Every view is deselected first so selection state is cleared, then configs are grouped
        // by type in list order, so within each type the stacking order is kept.
        val opusContentConfig = OpusContentConfig()
        val textConfigList: MutableList<TextConfig> = ArrayList()
        val imgConfigList: MutableList<ImgConfig> = ArrayList()
        val lineConfigList: MutableList<LineConfig> = ArrayList()
        for (i in adjustViewList.indices) {
            val editBaseView = adjustViewList[i]
            if (editBaseView is AdjustTextView) {
                editBaseView.setIsEditStatus(false)
                textConfigList.add(editBaseView.textConfig)
            } else if (editBaseView is AdjustImageView) {
                editBaseView.setIsEditStatus(false)
                imgConfigList.add(editBaseView.imgConfig)
            } else if (editBaseView is AdjustLineView) {
                editBaseView.setIsEditStatus(false)
                lineConfigList.add(editBaseView.lineConfig)
            }
        }
        opusContentConfig.textConfigList = textConfigList
        opusContentConfig.imgConfigList = imgConfigList
        opusContentConfig.lineConfigList = lineConfigList
        val optJson = Gson().toJson(opusContentConfig)
        Log.e("optJson", optJson)
        return optJson
    }

    /**
     * 获取文本内容
     */
    private fun getTextContent(): String {
        // Each text is followed by "__", including the last: two views "A" and "B" give "A__B__".
        val stringBuilder = StringBuilder()
        for (i in adjustViewList.indices) {
            if (adjustViewList[i] is AdjustTextView) {
                stringBuilder.append((adjustViewList[i] as AdjustTextView).text.toString()).append("__")
            }
        }
        return stringBuilder.toString()
    }

    /**
     * 下載作品圖片
     */
    internal fun download() {
        // Without write permission on Android M and above, a dialog explains and then requests it
        // with code 200; onRequestPermissionsResult calls download again once it is granted.
        val hasWriteStoragePermission =
            PermissionChecker.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            onShowRemindDialog("下载生成的证书图片到本地相册需要以下权限（否则无法保存）：",
                "文件的存储（写）权限"
            ) {
                it.dismiss()
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    200
                )
            }
            return
        }
        // The work is saved synchronously before rendering, so the record exists even if writing
        // the image fails.
        onShowStaticLoading()
        val currentTime = System.currentTimeMillis().toString()
        Log.e("amos", "save start")
        Log.e("amos", "save end:" + saveOpus(currentTime, true))
        // performClick fires the checkbox listener, hiding the guide group before rlRoot is drawn
        // into the bitmap.
        if (cbRefer.isChecked) {
            cbRefer.performClick()
        }
        // Rendering and writing the PNG run on the io scheduler; a null file becomes an error so
        // the failure branch shows the message and clears the loading state.
        disposable = Observable.create<File> { emitter ->
            val bitmapWithoutRefer = BitmapUtils.getInstance()
                .decodeGroupViewAsBitmap(rlRoot)
            val bitmapFile = FileUtils.getInstance()
                .bitmapToFile(
                    this@EditActivity,
                    bitmapWithoutRefer,
                    "$currentTime.png",
                    3
                )
            if (bitmapFile == null) {
                emitter.onError(Throwable("文件保存失败"))
                return@create
            }
            emitter.onNext(bitmapFile)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmapFile ->
                    saveContentToServer(0)
                    val values = ContentValues()
                    // On Android Q and above the file is copied into a new MediaStore entry under
                    // DCIM; older versions register the file path directly and broadcast a media
                    // scan for it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(
                                MediaStore.Images.Media.DISPLAY_NAME,
                                bitmapFile.name
                        )
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                        values.put(
                                MediaStore.Images.Media.RELATIVE_PATH,
                                Environment.DIRECTORY_DCIM
                        )
                        val uri = contentResolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                        )
                        try {
                            val outputStream = contentResolver.openOutputStream(uri!!)!!
                            val inputStream: InputStream =
                                FileInputStream(bitmapFile)
                            // use closes both streams even when the copy throws.
                            inputStream.use { outputStream.use { android.os.FileUtils.copy(inputStream, outputStream) } }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            onShowRemind("文件保存失败：" + e.message)
                            onDismissStaticLoading()
                            return@subscribe
                        } finally {
                            runOnUiThread { onDismissLoading() }
                        }
                    } else {
                        values.put(MediaStore.Images.Media.DATA, bitmapFile.absolutePath)
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                        val uri = contentResolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                        )
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        intent.data = uri
                        sendBroadcast(intent)
                    }
                    // The dialog shows the file path with the "storage/emulated/0" prefix replaced
                    // by a readable label.
                    val remindDialog = RemindDialog(this)
                    remindDialog
                            .setMessage(
                                    "文件保存成功【请至相册或文件夹查看】,同时制作历史已保存在【我的作品】中",
                                    bitmapFile.path!!.replace("storage/emulated/0", "内部存储")
                            )
                            .showPopupWindow()
                    remindDialog.setOnDismissListener(DownloadFinishListener(this, remindDialog))
                    onDismissStaticLoading()
                }, { e ->
                    onShowRemind("文件保存失败：" + e.message)
                    onDismissStaticLoading()
                })
    }

    /**
     * 分享至微信，isSendToCircle为true时分享到朋友圈，否则分享给好友
     */
    internal fun shareToWx(isSendToCircle: Boolean) {
        // Renders rlRoot on the main thread and sends it as a compressed image byte array.
        onShowStaticLoading()
        val bitmapWithoutRefer = BitmapUtils.getInstance()
            .decodeGroupViewAsBitmap(rlRoot)
        //初始化WXImageObject和WXMediaMessage对象
        val wxImageObject = WXImageObject(BitmapUtils.bitmap2BytesWithCompress(bitmapWithoutRefer, 300))
        val wxMediaMessage = WXMediaMessage()
        wxMediaMessage.mediaObject = wxImageObject
        //构建Req
        val request = SendMessageToWX.Req()
        request.message = wxMediaMessage
        // The current time in milliseconds labels this request.
        request.transaction = Date().time.toString()
        if (isSendToCircle) {
            request.scene = SendMessageToWX.Req.WXSceneTimeline //分享到朋友圈
        } else {
            request.scene = SendMessageToWX.Req.WXSceneSession //分享到好友
        }
        //调用api接口发送数据到微信
        CMApplication.wxapi?.sendReq(request)
        saveContentToServer(if (isSendToCircle) 2 else 1)
        onDismissStaticLoading()
    }

    /**
     * QQ分享
     */
    internal fun shareToQQ() {
        // The render is written to a temporary PNG named after the current millis, and QQ receives
        // its local path.
        onShowStaticLoading()
        val bitmapWithoutRefer = BitmapUtils.getInstance()
            .decodeGroupViewAsBitmap(rlRoot)
        //生成一个临时的分享文件
        val file = FileUtils.getInstance()
            .bitmapToFile(
                this@EditActivity,
                bitmapWithoutRefer,
                "${System.currentTimeMillis()}.png",
                0
            )
        val qqParams = Bundle()
        qqParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        qqParams.putString(QQShare.SHARE_TO_QQ_TITLE, getString(R.string.app_name))
        qqParams.putString(QQShare.SHARE_TO_QQ_SUMMARY, getString(R.string.app_name) + "APP")

        qqParams.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, file.path)
        qqParams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.qq.com")
        qqParams.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name))
        // The result comes back through onActivityResult, whose final branch forwards unmatched
        // codes to mTencent.
        CMApplication.mTencent?.shareToQQ(this@EditActivity, qqParams, QQIUiListener())
        saveContentToServer(3)
        onDismissStaticLoading()
    }

    override fun takeCancel() {
        super.takeCancel()
    }

    override fun takeFail(result: TResult?, msg: String?) {
        super.takeFail(result, msg)
        onShowRemind(getString(R.string.picture_select_failure))
    }

    /**
     * Disposes only the last stored subscription; see the disposable field.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    /**
     * Reports the texts and the action type without blocking; the uuid falls back to a fixed
     * default, and both outcomes are only logged.
     */
    private fun saveContentToServer(type: Int) {
        val uuid = SpUtils.getString(this, "sp_phone_uuid", "uuid_00000_0000")
        ApiFactory.getCMakerApi()
            .addContent(uuid, getTextContent(), type, TimeUtils.getTime())
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.resultCode == 200) {
                    Log.i(TAG, "保存作品内容到服务器成功！")
                }
            },
                {
                    Log.e(TAG, "保存作品内容到服务器失败：${it.message}")
                }
            )
    }

    /**
     * 303 returns a signature: resultCode 303 carries a file path, 304 a resource id string, both
     * passed as the image uri. 200/200 is the return from the VIP page. Everything else goes to
     * the QQ SDK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 303 && resultCode == 303) {
            //用图片签名的回调在此实现
            addAdjustImg(null, data?.getStringExtra("sign_path"), false)
        } else if (requestCode == 303 && resultCode == 304) {
            //用资源签名的回调在此实现
            addAdjustImg(null, data?.getStringExtra("sign_res_id"), false)
        } else if(requestCode == 200 && requestCode == resultCode) {
            // Now VIP with the watermark attached: it is removed. Otherwise, with free counts left
            // and no earlier removal, the user is asked whether to use one.
            val vipExpireDate = SpUtils.getLong(this, "vip_expires_date", 0)
            if (qrImg != null && rlRoot.indexOfChild(qrImg) != -1 && vipExpireDate > Date().time) {
                rlRoot.removeView(qrImg)
            } else {
                val remainCount = SpUtils.getInt(this, "remain_count", 0)
                if (remainCount > 0 && !qrImgRemoved) {
                    val remindDialog = RemindDialog(this)
                    remindDialog.setMessage("确认消耗一次免费下载/分享次数吗？", "剩余免费下载次数：${remainCount}次")
                        .setCancelBtnText("下次使用")
                        .setSureBtnText("确定")
                        .setOnCancelClickListener { remindDialog.dismiss() }
                        .setOnSureClickListener {
                            remindDialog.dismiss()
                            // Confirming removes the watermark and marks it removed so the offer
                            // is not repeated.
                            if (qrImg != null && rlRoot.indexOfChild(qrImg) != -1) {
                                rlRoot.removeView(qrImg)
                            }
                            qrImgRemoved = true
                        }.showPopupWindow()
                }
            }
        } else {
            CMApplication.mTencent.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back goes through the same unsaved-changes check as the title's back button.
     */
    override fun onBackPressed() {
        onExitRemind()
    }

    private fun onExitRemind() {
        // The prompt appears only when there are unsaved changes and either views exist or a
        // record id is set; a blank new canvas exits directly.
        if (!savedLastChanged && (adjustViewList.size != 0 || id != -1)) {
            val remindDialog = RemindDialog(this)
            remindDialog
                .setMessage(
                    "",
                    "检测到您的作品还未保存，是否保存后退出？"
                )
                .setSureBtnText("保存后退出")
                .setCancelBtnText("直接退出")
                .setOnSureClickListener {
                    it.dismiss()
                    saveOpus(System.currentTimeMillis().toString(), true)
                    onFinish()
                }
                .setOnCancelClickListener {
                    it.dismiss()
                    onFinish()
                }
                .showPopupWindow()
        } else {
            onFinish()
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the write request (code 200) is handled, and only its first permission and result
        // are read.
        if (requestCode == 200
                && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) { //被拒绝
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Denied but still askable: explain and call download again, which asks once
                    // more. Denied for good: show settings guidance with no action.
                    if (shouldShowRequestPermissionRationale(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                    ) {//被拒绝但仍可再次请求的处理
                        onShowRemindDialog("下载生成的图片需要以下权限（否则无法保存）：", "文件的存储（写）权限") {
                            it.dismiss()
                            download()
                        }
                    } else {//被拒绝并且不再提醒的处理
                        onShowRemindDialog(
                                "您已拒绝以下权限，暂时无法生成图片，请前往设置->应用管理->权限管理 中开启",
                            if (grantResults[0] == PackageManager.PERMISSION_DENIED) "文件的存储（写）权限" else "",
                            null
                        )
                    }
                }
            } else {  //同意后的处理
                // Granted: the download starts over and now passes the permission check.
                download()
            }
        }
    }
    /**
     *  屏幕方向变化时重建界面，竖屏时重新显示提示
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // reBuildUI inflates a fresh layout sized for the new configuration and reloads the
        // current views into it.
        super.onConfigurationChanged(newConfig)
        reBuildUI()
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (remind.contains("__")) {
                tvRemind.setTextRemind(remind.split("__").toMutableList())
            } else {
                tvRemind.setTextRemind(Constant.REMIND_TEXT.split("__").toMutableList())
            }
            tvRemind.postDelayed({
                tvRemind.visibility = View.VISIBLE
                tvRemind.startScroll()
            }, 500)
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from elsewhere removes the watermark if VIP is now active; otherwise the free
        // count is refreshed.
        val vipExpireDate = SpUtils.getLong(this, "vip_expires_date", 0)
        if (qrImg != null && rlRoot.indexOfChild(qrImg) != -1 && vipExpireDate > Date().time) {
            rlRoot.removeView(qrImg)
        } else {
            remainCount = SpUtils.getInt(this, "remain_count", 0)
        }
    }

    /**
     * Dialogs bound to the old views are dismissed, then setContentView, initView, initListener
     * and initBg rebuild the screen. The posted block serialises the old views, still held in
     * adjustViewList, and reloads them with initOpus. Being queued after initBg's block on
     * spaceBg, it sees the new cWidth/cHeight, so text and line rates map onto the new canvas and
     * image scales are adjusted by the size ratio.
     */
    private fun reBuildUI() {
        addOptDialog?.dismiss()
        shareDialog?.dismiss()
        setContentView(R.layout.activity_edit)
        Log.e("amos newConfig", adjustViewList.size.toString())
        initView()
        initListener()
        initBg()
        spaceBg.postDelayed({
            val optJson = getOpusJson()
            val optParse = Gson().fromJson<OpusContentConfig>(
                optJson,
                OpusContentConfig::class.java
            )
            initOpus(optParse!!)
        }, 100)

    }

}
