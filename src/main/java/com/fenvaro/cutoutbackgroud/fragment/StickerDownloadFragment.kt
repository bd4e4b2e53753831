/*
 * Shows one sticker group's detail screen and drives its download through WorkManager. The group's
 * file name comes from the fragment arguments and serves as the database lookup key for the header
 * images, the WorkManager tag for the download work, and the result extra returned when the user
 * picks Use. Three sources move downloadState: the database observer (downloaded or not),
 * work-info updates (running, failed, succeeded) and a connectivity receiver that cancels the work
 * when the network drops. A click starts a download only from the initial or failed state, and Use
 * finishes the host activity only once the state is finished.
 */
package com.fenvaro.cutoutbackgroud.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo

import com.bumptech.glide.Glide
import com.fenvaro.cutoutbackgroud.view.DownLoadProgressView
import com.fenvaro.lib.photos.download.remote.DownLoadStickerWork
import com.google.android.material.imageview.ShapeableImageView
import com.fenvaro.lib.photos.download.DownloadPaths

import collage.collagemaker.photoeditor.R

import app.imageload.AppConfig
import androidx.work.WorkManager
import o5.NetworkUtils
import com.fenvaro.lib.photos.download.bean.StickerGroup
import app.sticker.dao.DownloadDatabaseManager
import app.sticker.dao.StickerViewModel
import app.localization.LocalizedNames
import app.cutout.ui2.ProgressUpdater
import com.bumptech.glide.request.target.DrawableImageViewTarget

/**
 * Acts as its own click handler for the close, download and use views; the host's listener hears
 * only about close.
 */
class StickerDownloadFragment : Fragment(), View.OnClickListener {

    /**
     * Read from the "key_group_name" argument in onCreate; it must be non-null by the time
     * observeDownloadData runs, which asserts it.
     */
    var stickerGroupName: String? = null
    /**
     * Set in onAttach; while it is null, observeDownloadData and the receiver touch no work.
     */
    var downloadRepository: WorkManager? = null
    var connectivityReceiver: ConnectivityReceiver? = null
    var listener: OnCloseListener? = null

    lateinit var mDownloadText: AppCompatTextView
    lateinit var mUseText: AppCompatTextView
    lateinit var stickerGroupDisplay: ShapeableImageView
    lateinit var stickerGroupModel: ShapeableImageView
    lateinit var mDownLoadProgressView: DownLoadProgressView
    /**
     * Holds one of the companion's state constants; each path checks for specific values, never
     * for ranges.
     */
    var downloadState = INITIAL_STATE
    /**
     * Highest whole percent already shown; a RUNNING update posts a new value only when it exceeds
     * this, and a failure resets it to 0.
     */
    var downloadProgress = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an arguments bundle, stickerGroupName stays null.
        arguments?.also {
            stickerGroupName = it.getString("key_group_name")
        }
        Glide.with(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_sticker_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = view.findViewById<AppCompatTextView>(R.id.sticker_detail_title)
        stickerGroupDisplay = view.findViewById(R.id.sticker_group_display)
        stickerGroupModel = view.findViewById(R.id.sticker_group_model)
        val itr = view.findViewById<AppCompatTextView>(R.id.sticker_detail_introduction)
        val close = view.findViewById<AppCompatImageView>(R.id.sticker_detail_close)
        mDownloadText = view.findViewById(R.id.sticker_detail_download)
        mDownloadText.setOnClickListener(this)
        mDownLoadProgressView = view.findViewById(R.id.sticker_detail_download_progress)
        close.setOnClickListener(this)
        mUseText = view.findViewById(R.id.sticker_detail_use)
        mUseText.setOnClickListener(this)
        val context = context
        // With no context or an empty group name, the header images are skipped and the title
        // shows the raw name, which may be null.
        if (context != null && !TextUtils.isEmpty(stickerGroupName)) {
            val requestBuilder = Glide.with(context).asDrawable()
            // The callback below fills the header only when this returned non-null.
            val stickerPrepare = LocalizedNames.init(context, false)
            DownloadDatabaseManager.getInstance(context).downloadDao
                .getStickerGroupLiveDataByFileName(stickerGroupName)
                .observe(
                    viewLifecycleOwner
                ) { stickerGroup: StickerGroup? ->
                    if (stickerGroup != null && !TextUtils.isEmpty(
                            stickerGroupName
                        ) && stickerPrepare != null
                    ) {
                        // localized group name, falls back to the stored name
                        val name: String? = stickerGroupName?.let { LocalizedNames.nameMap?.get(it) }
                        if (name != null) {
                            title.text = name
                        } else {
                            title.text = stickerGroup.fileName
                        }

                        val displayPath = stickerGroup.displayImg
                        if (displayPath != null) {
                            // Each image loads from the server address plus the stored path; a
                            // null path leaves that view unchanged.
                            val job = requestBuilder.load(DownloadPaths.backupUrl() + displayPath)
                            job.into(DrawableImageViewTarget(stickerGroupDisplay))
                        }
                        val modelPath = stickerGroup.modelImg
                        if (modelPath != null) {
                            val job = requestBuilder.load(DownloadPaths.backupUrl() + modelPath)
                            job.into(DrawableImageViewTarget(stickerGroupModel))
                        }
                    }
                }
        } else {
            title.text = stickerGroupName
        }

        val activity = activity
        if (activity != null) {
            // This second observer tracks whether the group is already downloaded, which decides
            // between showing the download button and the use button.
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
                .create(StickerViewModel::class.java)
                .getStickerGroupByFileName(stickerGroupName)
                .observe(viewLifecycleOwner) { stickerGroup: StickerGroup? ->
                    if (stickerGroup != null && stickerGroup.isDownloaded) {
                        downloadState = DOWNLOAD_FINISH_STATE
                        mDownloadText.visibility = View.GONE
                        mUseText.visibility = View.VISIBLE
                    } else {
                        // A record that is missing or not downloaded resets every state except
                        // DOWNLOADING to INITIAL, START and FAILED included, so only a download
                        // already in progress keeps its progress view.
                        if (downloadState != DOWNLOADING_STATE) {
                            downloadState = INITIAL_STATE
                            mDownloadText.visibility = View.VISIBLE
                            mDownLoadProgressView.visibility = View.GONE
                        }
                    }
                }
        }
        // Runs here, after the view exists, because the observer is bound to viewLifecycleOwner.
        observeDownloadData()
    }

    /**
     * Reports true when there is no context, so a detached fragment never counts as offline;
     * otherwise it needs an active network that reports itself available.
     */
    val isNetworkAvailable: Boolean
        get() {
            var isNetworkAvailable = true
            val context = context
            if (context != null) {
                val connectivityManager = context
                    .applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo == null || !networkInfo.isAvailable) {
                    isNetworkAvailable = false
                }
            }
            return isNetworkAvailable
        }

    /**
     * Each attach creates and registers a new receiver with the attaching context; onDetach
     * unregisters it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        downloadRepository = WorkManager.getInstance(context)
        connectivityReceiver = ConnectivityReceiver()
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(connectivityReceiver, filter)
    }

    /**
     * Observes the work tagged with the group name; before onAttach, with no downloadRepository,
     * this does nothing.
     */
    fun observeDownloadData() {
        downloadRepository?.getWorkInfosByTagLiveData(stickerGroupName!!)?.observe(
            viewLifecycleOwner
        ) { workInfos: List<WorkInfo>? ->
            if (workInfos != null && workInfos.isNotEmpty()) {
                // Only the first WorkInfo under the tag is read; any other work with the same tag
                // is ignored.
                val workInfo = workInfos[0]
                if (workInfo != null) {
                    val progress = workInfo.progress
                    // RUNNING updates are applied only when the progress data names this group;
                    // FAILED updates also when the progress data names no group.
                    val group = progress.getString("key-download-group-name")
                    val state = workInfo.state
                    when (state) {
                        WorkInfo.State.RUNNING -> {
                            if (group != null && group == stickerGroupName) {
                                // A value of 2 in the progress data counts as downloading; RUNNING
                                // updates that arrive after a failure or finish are dropped, and
                                // none are applied while offline.
                                if (progress.getInt("key-download-state", 0) == 2 &&
                                    downloadState != DOWNLOAD_FAILED_STATE &&
                                    downloadState != DOWNLOAD_FINISH_STATE
                                ) {
                                    if (isNetworkAvailable) {
                                        downloadState = DOWNLOADING_STATE
                                        val progressT =
                                            progress.getFloat("key-download-progress", 0f)
                                        mDownLoadProgressView.visibility = View.VISIBLE
                                        mDownloadText.visibility = View.GONE
                                        // The float percent is truncated, so 37.9 becomes 37, and
                                        // it is posted only if it is above downloadProgress (say
                                        // 30), so a repeated or older value never moves the bar
                                        // back.
                                        val intProgress = progressT.toInt()
                                        if (intProgress > downloadProgress) {
                                            mDownLoadProgressView.post(
                                                ProgressUpdater(this, intProgress)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        WorkInfo.State.FAILED -> {
                            if (TextUtils.isEmpty(group) || group == stickerGroupName) {
                                // Only a download this fragment started is marked failed; an
                                // old FAILED record leaves the initial view as it is.
                                if (downloadState == DOWNLOADING_STATE || downloadState == DOWNLOAD_START_STATE) {
                                    downloadProgress = 0
                                    downloadState = DOWNLOAD_FAILED_STATE
                                    mDownLoadProgressView.visibility = View.GONE
                                    mDownLoadProgressView.setProgress(0)
                                    mDownloadText.visibility = View.VISIBLE
                                }
                            }
                        }
                        // Success is applied without checking the group name or the previous
                        // state, and it reveals the use button.
                        WorkInfo.State.SUCCEEDED -> {
                            downloadState = DOWNLOAD_FINISH_STATE
                            mDownLoadProgressView.visibility = View.GONE
                            mDownLoadProgressView.setProgress(0)
                            mDownLoadProgressView.setText(R.string.background_apply)
                            mUseText.visibility = View.VISIBLE
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Views are told apart by id; download and use clicks must first pass
     * NetworkUtils.isValidClick(500).
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.sticker_detail_close) {
            if (listener != null) {
                (listener as OnCloseListener).onClose()
            }
        } else if (id == R.id.sticker_detail_download) {
            if (NetworkUtils.isValidClick(500)) {
                val context = context
                if (context != null) {
                    if (isNetworkAvailable) {
                        // Clicks while starting, downloading or finished do nothing, so each
                        // attempt enqueues one download at most.
                        if (downloadState == INITIAL_STATE || downloadState == DOWNLOAD_FAILED_STATE) {
                            downloadState = DOWNLOAD_START_STATE
                            mDownloadText.visibility = View.GONE
                            mDownLoadProgressView.visibility = View.VISIBLE
                            // The bar reads 0% at once, before the first RUNNING update arrives.
                            mDownLoadProgressView.text = "0%"
                            DownLoadStickerWork.enqueueStickerDownload(
                                context,
                                stickerGroupName
                            )
                            observeDownloadData()
                        }
                    } else {
                        Toast.makeText(context, "no net", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else if (id == R.id.sticker_detail_use) {
            if (NetworkUtils.isValidClick(500)) {
                val activity = activity
                // Use works only once the state is finished; it returns the group name under the
                // same "key_group_name" key the arguments use and closes the host activity.
                if (activity != null && downloadState == DOWNLOAD_FINISH_STATE) {
                    val intent = Intent()
                    intent.putExtra("key_group_name", stickerGroupName)
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDetach() {
        super.onDetach()
        val receiver = connectivityReceiver
        if (receiver != null) {
            val context = context
            if (context != null) {
                context.unregisterReceiver(receiver)
            }
        }
    }

    /**
     * Implemented by the host to hear the close button; if no listener is set, close does nothing.
     */
    interface OnCloseListener {
        fun onClose()
    }

    /**
     * As an inner class it reads the fragment's state, views and network check directly.
     */
    inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(intent.action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A connectivity change that leaves no available network fails every unfinished
                // state, including INITIAL and START, and brings back the download button.
                if (!isNetworkAvailable && downloadState != DOWNLOAD_FINISH_STATE) {
                    val groupName = stickerGroupName
                    if (groupName != null) {
                        val downloader = downloadRepository
                        if (downloader != null) {
                            // cancel the group's download work on the background executor
                            // Broadcasts arrive on the main thread, so the cancellation runs on
                            // the downloader's executor instead.
                            downloader.cancelAllWorkByTag(groupName)
                        }
                    }
                    downloadState = DOWNLOAD_FAILED_STATE
                    mDownLoadProgressView.visibility = View.GONE
                    mDownLoadProgressView.setProgress(0)
                    mDownloadText.visibility = View.VISIBLE
                }
            }
        }
    }

    companion object {
        // download states of the shown sticker group
        const val INITIAL_STATE = 0
        /**
         * Set by a download click and held until a RUNNING update with progress state 2 arrives.
         */
        private const val DOWNLOAD_START_STATE = 1
        private const val DOWNLOADING_STATE = 2
        /**
         * A download click is accepted from here, just as from INITIAL_STATE.
         */
        private const val DOWNLOAD_FAILED_STATE = 3
        /**
         * The only state in which the use button returns a result.
         */
        private const val DOWNLOAD_FINISH_STATE = 4
    }
}
