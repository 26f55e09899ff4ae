/*
 * Binds a list of package descriptions into RecyclerView rows whose layout, sizing and extra
 * widgets depend on the build's application id suffix. onCreateViewHolder inflates a row layout,
 * computes a pixel cell height from the parent's measured size and hands both to a PackageHolder.
 * onBindViewHolder maps the adapter position to a list entry and calls bindPackage, which fills
 * image, title and subtitle, then adds suffix-specific pictos, paid info and tags. Because
 * getItemViewType returns the position itself, onCreateViewHolder receives the position as its
 * view type and uses it to pick alternating layouts or the leading welcome row. A tap flashes a
 * highlight for some suffixes and reports the bound package to the shared ListClickListener.
 */
package fr.solrivo.smartguide.ui.components.list

import android.graphics.Color
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import fr.solrivo.smartguide.BuildConfig
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.config.PackageDescription
import fr.solrivo.smartguide.utils.Utils
import fr.solrivo.smartguide.utils.assets.SMAAssetManager
import fr.solrivo.smartguide.utils.billing.PaidListCellView
import fr.solrivo.smartguide.utils.inflate

import java.util.Locale

/**
 * packageList is read by index only; when the suffix contains liberation, every package sits one
 * position later, behind the welcome row at position 0.
 */
class PackageListAdapter(private val packageList : List<PackageDescription>,
    private val listClickListener: ListClickListener
) :  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Marks position 0 as the welcome row. It is compared with both positions and view types,
         * which hold the same value because getItemViewType returns the position.
         */
        private const val VIEW_TYPE_WELCOME_CELL = 0
    }

    /**
     * cellHeight is the pixel height computed in onCreateViewHolder. It is null only for a suffix
     * equal to carnavalet, and that suffix's binding path never reads it.
     */
    class PackageHolder(v: View, private val listClickListener: ListClickListener,
                        private val cellHeight: Int?): RecyclerView.ViewHolder(v), View.OnClickListener {

        /**
         * Every branch of the first when in bindPackage sets this, and onClick reads it, so a row
         * must be bound before it is clicked.
         */
        private var currentPackage: PackageDescription? = null
        private val view = v
        /**
         * Created once per holder and used to load the check.png and download.png picto drawables
         * by file name.
         */
        private val assetManager = SMAAssetManager(view.context)

        init {
            // The whole row is the click target, not just the image or the text.
            v.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (BuildConfig.APPLICATION_ID_SUFFIX.contains("maisonVictorHugo")
                || BuildConfig.APPLICATION_ID_SUFFIX.contains("museeVieRomantique")) {
                // Darkens the image with a semi-transparent black filter, and the posted runnable
                // clears it with a fully transparent one 300 ms later. The listener below is
                // called at once, not after the flash ends.
                v.findViewById<ImageView>(R.id.package_image).setColorFilter(Color.parseColor("#99000000"))
                Handler().postDelayed({
                    v.findViewById<ImageView>(R.id.package_image).setColorFilter(Color.parseColor("#00000000"))
                }, 300)
            } else if (!BuildConfig.APPLICATION_ID_SUFFIX.contains("petitPalais")) {
                v.findViewById<LinearLayout>(R.id.cell_container).setBackgroundColor(
                    ContextCompat.getColor(v.context, R.color.grey_light))
                Handler().postDelayed({
                    v.findViewById<LinearLayout>(R.id.cell_container).setBackgroundColor(
                        ContextCompat.getColor(v.context, R.color.white))
                }, 300)
            }

            // The !! throws if the row was never bound, because currentPackage starts as null.
            listClickListener.onClickPackageListItem(v, currentPackage!!)
        }

        @Suppress("UsePropertyAccessSyntax")
        fun bindPackage(currentPackage: PackageDescription) {
            // Exactly one branch runs, tried in order. A suffix exactly equal to custom is matched
            // before any of the substring checks.
            when {
                BuildConfig.APPLICATION_ID_SUFFIX == "custom" -> {
                    // Forces both the row and its inner container to the computed height. The !!
                    // relies on the final branch of onCreateViewHolder having set a value for this
                    // suffix.
                    view.layoutParams.height = cellHeight!!
                    view.requestLayout()
                    view.findViewById<LinearLayout>(R.id.cell_container).layoutParams.height =
                        cellHeight
                    view.findViewById<LinearLayout>(R.id.cell_container).requestLayout()

                    this.currentPackage = currentPackage

                    Glide.with(view.context).load(currentPackage.summary_image_url).into(view.findViewById(R.id.package_image))
                    view.findViewById<TextView>(R.id.package_title).setText(currentPackage.package_title)
                    // A null or empty summary hides the whole subtitle container instead of
                    // showing blank text.
                    if (currentPackage.summary != null && currentPackage.summary!!.isNotEmpty())
                        view.findViewById<TextView>(R.id.package_subtitle).setText(currentPackage.summary)
                    else
                        view.findViewById<LinearLayout>(R.id.package_subtitle_container).visibility = View.GONE
                }
                BuildConfig.APPLICATION_ID_SUFFIX.contains("liberation") -> {
                    view.layoutParams.height = cellHeight!!
                    view.requestLayout()

                    this.currentPackage = currentPackage

                    // The image becomes a square with side cellHeight. The container and the
                    // content container get the same height, so the row, image and text all share
                    // one height.
                    view.findViewById<ImageView>(R.id.package_image).layoutParams.width =
                        cellHeight
                    view.findViewById<ImageView>(R.id.package_image).layoutParams.height =
                        cellHeight
                    view.findViewById<ImageView>(R.id.package_image).requestLayout()

                    Glide.with(view.context).load(currentPackage.summary_image_url).into(view.findViewById(R.id.package_image))
                    view.findViewById<LinearLayout>(R.id.cell_container).layoutParams.height =
                        cellHeight
                    view.findViewById<LinearLayout>(R.id.cell_container).requestLayout()
                    view.findViewById<LinearLayout>(R.id.cell_content_container).layoutParams.height =
                        cellHeight!!
                    view.findViewById<LinearLayout>(R.id.cell_content_container).requestLayout()

                    view.findViewById<TextView>(R.id.package_title).setText(currentPackage.package_title)
                    // In this branch an empty summary hides only the clock picto, and the subtitle
                    // text view stays as inflated.
                    if (currentPackage.summary != null && currentPackage.summary!!.isNotEmpty())
                        view.findViewById<TextView>(R.id.package_subtitle).setText(currentPackage.summary)
                    else
                        view.findViewById<ImageView>(R.id.clock_picto).visibility = View.GONE

                    // The picto shows check.png when the package is already stored locally and
                    // download.png otherwise. The later suffix checks repeat this rule.
                    if (currentPackage.isPackageInLocal)
                        view.findViewById<ImageView>(R.id.download_picto).setImageDrawable(assetManager.getDrawable("check.png"))
                    else
                        view.findViewById<ImageView>(R.id.download_picto).setImageDrawable(assetManager.getDrawable("download.png"))
                }
                // Only the two container heights are forced here, and the row's own layout params
                // keep their inflated value. The image is loaded with a circle crop.
                BuildConfig.APPLICATION_ID_SUFFIX.contains("cernuschi") -> {
                    view.findViewById<LinearLayout>(R.id.cell_container).layoutParams.height =
                        cellHeight!!
                    view.findViewById<LinearLayout>(R.id.cell_container).requestLayout()
                    view.findViewById<LinearLayout>(R.id.cell_content_container).layoutParams.height =
                        cellHeight
                    view.findViewById<LinearLayout>(R.id.cell_content_container).requestLayout()

                    this.currentPackage = currentPackage

                    Glide.with(view.context).load(currentPackage.summary_image_url)
                        .apply(RequestOptions.circleCropTransform())
                        .into(view.findViewById(R.id.package_image))
                    view.findViewById<TextView>(R.id.package_title).setText(currentPackage.package_title)
                    if (currentPackage.summary != null && currentPackage.summary!!.isNotEmpty())
                        view.findViewById<TextView>(R.id.package_subtitle).setText(currentPackage.summary)
                    else
                        view.findViewById<ImageView>(R.id.clock_picto).visibility = View.GONE
                }
                else -> {
                    this.currentPackage = currentPackage

                    Glide.with(view.context).load(currentPackage.summary_image_url).into(view.findViewById(R.id.package_image))
                    view.findViewById<TextView>(R.id.package_title).setText(currentPackage.package_title)
                    if (currentPackage.summary != null && currentPackage.summary!!.isNotEmpty())
                        view.findViewById<TextView>(R.id.package_subtitle).setText(currentPackage.summary)
                    else
                        view.findViewById<LinearLayout>(R.id.package_subtitle_container).visibility = View.GONE
                }
            }
            // FOR DOWNLOAD PICTO
            if (BuildConfig.APPLICATION_ID_SUFFIX == "carnavalet") {
                // The alternating layouts use different picto ids. Whichever id the inflated
                // layout holds gets the drawable, with the odd id checked first, and a layout
                // holding neither id is left as it is.
                if (currentPackage.isPackageInLocal) {
                    when {
                        view.findViewById<ImageView>(R.id.download_picto_odd) != null -> {
                            view.findViewById<ImageView>(R.id.download_picto_odd).setImageDrawable(assetManager.getDrawable("check.png"))
                        }
                        view.findViewById<ImageView>(R.id.download_picto_even) != null -> {
                            view.findViewById<ImageView>(R.id.download_picto_even).setImageDrawable(assetManager.getDrawable("check.png"))
                        }
                    }
                }
                else {
                    when {
                        view.findViewById<ImageView>(R.id.download_picto_odd) != null -> {
                            view.findViewById<ImageView>(R.id.download_picto_odd).setImageDrawable(assetManager.getDrawable("download.png"))
                        }
                        view.findViewById<ImageView>(R.id.download_picto_even) != null -> {
                            view.findViewById<ImageView>(R.id.download_picto_even).setImageDrawable(assetManager.getDrawable("download.png"))
                        }
                    }
                }
            }
            // FALL THROUGH - CHECK PICTO IF INSTALLED
            if (BuildConfig.APPLICATION_ID_SUFFIX.contains("maisonVictorHugo")) {
                // The row width takes the value that onCreateViewHolder derived from the parent's
                // width for this suffix.
                view.layoutParams.width = cellHeight!!
                if (currentPackage.isPackageInLocal)
                    view.findViewById<ImageView>(R.id.download_picto).setImageDrawable(assetManager.getDrawable("check.png"))
                else
                    view.findViewById<ImageView>(R.id.download_picto).setImageDrawable(assetManager.getDrawable("download.png"))
            }
            if (BuildConfig.APPLICATION_ID_SUFFIX == "museeVieRomantique") {
                // Copies the row's current layout width into its height to make the row square. No
                // requestLayout follows in this block.
                view.layoutParams.height = view.layoutParams.width
                if (currentPackage.isPackageInLocal)
                    view.findViewById<ImageView>(R.id.download_picto).setImageDrawable(assetManager.getDrawable("check.png"))
                else
                    view.findViewById<ImageView>(R.id.download_picto).setImageDrawable(assetManager.getDrawable("download.png"))
            }
            if (BuildConfig.APPLICATION_ID_SUFFIX == "balzac") {
                if (currentPackage.isPackageInLocal)
                    view.findViewById<ImageView>(R.id.download_picto).setImageDrawable(assetManager.getDrawable("check.png"))
                else
                    view.findViewById<ImageView>(R.id.download_picto).setImageDrawable(assetManager.getDrawable("download.png"))
            }
            // FOR PAID PACKAGES
            if (BuildConfig.APPLICATION_ID_SUFFIX.contains("petitPalais")
                || BuildConfig.APPLICATION_ID_SUFFIX == "carnavalet"
                || BuildConfig.APPLICATION_ID_SUFFIX.contains("museeVieRomantique")
                || BuildConfig.APPLICATION_ID_SUFFIX.contains("galliera")) {
                // This runs after the suffix branch above, so it works on a row that is already
                // filled. The paid display itself is left to PaidListCellView.
                val paidListCellView  = PaidListCellView(view, currentPackage, assetManager)
                paidListCellView.displayPayingInfos()
            }
            // FOR TAGS
            if (BuildConfig.APPLICATION_ID_SUFFIX.contains("petitPalais")) {
                val context = view.context
                // extras is a space-separated list of key=value tokens. For example,
                // "tag=label_new tagColor=#336699" gives tag label_new and tagColor #336699, and a
                // value is cut at its first space.
                val tag = currentPackage.extras.split(" ").find { it.contains("tag=") }?.toString()?.removePrefix("tag=")
                val tagColor = currentPackage.extras.split(" ").find { it.contains("tagColor=") }?.toString()?.removePrefix("tagColor=")
                // The tag must name a string resource. getIdentifier returns 0 for an unknown
                // name, and getString(0) then throws. A package without tag or tagColor gets none.
                if (tag != null && tagColor != null) {
                    val tagText = context.getString(context.resources.getIdentifier(tag, "string", context.packageName))
                    view.findViewById<TextView>(R.id.cell_tag).text = tagText.uppercase(Locale.ROOT)
                    // Color.parseColor throws IllegalArgumentException when tagColor is not a
                    // colour string it accepts.
                    view.findViewById<TextView>(R.id.cell_tag).setBackgroundColor(Color.parseColor(tagColor))
                }
                // A package with an in-app purchase id gets the light accent tint, and any other
                // package gets the transparent white one. The tint is set on every bind of this
                // suffix.
                if (currentPackage.in_app_id != null)
                    view.findViewById<LinearLayout>(R.id.cell_content_container).backgroundTintList = ContextCompat.getColorStateList(context, R.color.color_accent_light)
                else
                    view.findViewById<LinearLayout>(R.id.cell_content_container).backgroundTintList = ContextCompat.getColorStateList(context, R.color.transparent_white)
            }
        }
    }

    override fun getItemCount(): Int {
        // The welcome row adds one to the count, so an empty packageList still shows one row.
        return if (BuildConfig.APPLICATION_ID_SUFFIX.contains("liberation"))
            packageList.count()+1
        else
            packageList.count()
    }

    override fun getItemViewType(position: Int) : Int {
        // Each position is its own view type, so a holder is only recycled for the same position,
        // and onCreateViewHolder can read the position from viewType.
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (BuildConfig.APPLICATION_ID_SUFFIX.contains("liberation")) {
            // Position 0 is the welcome row, and any other position p shows packageList[p-1]. For
            // example, position 3 shows the third package.
            if (position != VIEW_TYPE_WELCOME_CELL) {
                val packageHolder = holder as PackageHolder
                val description = packageList[position-1]
                packageHolder.bindPackage(description)
                packageHolder.bindPackage(description)
            }
            else (holder as WelcomeViewHolder).bindWelcome()
        }
        else {
            val packageHolder = holder as PackageHolder
            // Without the welcome row, positions map one-to-one onto packageList indices.
            val description = packageList[position]
            packageHolder.bindPackage(description)
            packageHolder.bindPackage(description)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        val cellHeight: Int?
        when {
            BuildConfig.APPLICATION_ID_SUFFIX == "carnavalet" -> {
                // viewType is the position, so odd positions inflate the even layout and even
                // positions, 0 included, inflate the odd one. These rows get no computed height.
                view = if (viewType % 2 > 0) parent.inflate(R.layout.list_row_home_even, false)
                else parent.inflate(R.layout.list_row_home_odd, false)
                cellHeight = null
            }
            BuildConfig.APPLICATION_ID_SUFFIX.contains("liberation") -> {
                view = if (viewType != VIEW_TYPE_WELCOME_CELL) parent.inflate(R.layout.list_row_home, false)
                    else parent.inflate(R.layout.list_row_welcome, false)
                // Returns directly, skipping the shared PackageHolder construction at the end of
                // the method.
                return if (viewType != VIEW_TYPE_WELCOME_CELL) {
                    // Package rows share 60% of the parent height, minus a 50 dp margin, two rows
                    // per screen. With a measured height of 2000 px and a margin of 150 px, this
                    // gives (1200 - 150) / 2 = 525 px.
                    cellHeight = (((parent.measuredHeight.toDouble() * 0.6) - Utils.dpToPx(parent.context, 50F)) / 2).toInt()
                    PackageHolder(
                        view,
                        listClickListener,
                        cellHeight
                    )
                }
                else {
                    // The welcome row takes the other 40% of the parent height, which is 800 px
                    // for a 2000 px parent.
                    val welcomeHeight = (parent.measuredHeight.toDouble() * 0.4).toInt()
                    WelcomeViewHolder(view, listClickListener, welcomeHeight)
                }
            }
            BuildConfig.APPLICATION_ID_SUFFIX.contains("maisonVictorHugo") -> {
                view = parent.inflate(R.layout.list_row_home, false)
                val cellPadding = Utils.dpToPx(view.context, 10F)
                // The height comes from the parent width minus 10 dp of padding. It is half the
                // width when the adapter has fewer than three items and 48% otherwise: 1080 px
                // wide with 30 px padding gives 510 or 488 px.
                cellHeight =
                    if (itemCount < 3) ((parent.measuredWidth.toDouble() * 0.5) - cellPadding).toInt()
                    else ((parent.measuredWidth.toDouble() * 0.48) - cellPadding).toInt()
            }
            else -> {
                view = parent.inflate(R.layout.list_row_home, false)
                // Each row gets half the parent height when there are fewer than three items and
                // 45% otherwise, so a 2000 px parent gives 1000 or 900 px.
                cellHeight = if (itemCount < 3) (parent.measuredHeight.toDouble() * 0.5).toInt()
                else (parent.measuredHeight.toDouble() * 0.45).toInt()
            }
        }
        // Every branch except the one that returned early reaches this line with view and
        // cellHeight assigned.
        return PackageHolder(view, listClickListener, cellHeight)
    }
}
