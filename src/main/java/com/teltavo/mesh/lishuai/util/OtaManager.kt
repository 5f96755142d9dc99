/*
 * Runs a Bluetooth LE firmware update over one GATT characteristic and reports each stage to an
 * OtaListener. It connects by MAC address, asks for a larger MTU, turns on notifications, asks the
 * device for its version, then sends a firmware file in 128-byte pages. Control moves forward only
 * through callbacks. A connect success schedules setMtu, an MTU change calls notifyDevice, and a
 * notify success calls readVersion. After that, each device notification that starts with 0x5E
 * chooses the next write. sendBeforeStart is called from outside, and its begin frame carries the
 * two id bytes saved from the version reply, or zeros if no reply came. Every frame goes through
 * writeData, which arms one shared 10-second main-thread timeout.
 */
package com.teltavo.mesh.lishuai.util

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.CheckedInputStream
import kotlin.LazyThreadSafetyMode
import kotlin.math.ceil

class OtaManager {

    companion object {
        /**
         * Synchronized lazy creation makes every caller share this one instance, so the transfer
         * state below is shared by all users.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            OtaManager()
        }
    }

    /**
     * Commands are written to the UUID_WRITE characteristic, and notifyDevice subscribes to that
     * same characteristic, so replies arrive on it too.
     */
    val UUID_SERVICE_OTA: String = "0000ff00-0000-1000-8000-00805f9b34fb"
    val UUID_WRITE: String = "0000ff01-0000-1000-8000-00805f9b34fb"
    var mListener: OtaListener? = null
    fun setListener(listener: OtaListener) {
        mListener = listener
    }

    /**
     * onStateChange fires only for Connecting, ConnectSuccess and ReadVersioning. The other states
     * are only stored in mOtaState and show up as the argument to onFailure.
     */
    interface OtaListener {
        fun onDisConnected()
        fun onReadVersionSuccess(cid: Int, version: Int)
        fun onCheckFileSuccess(totalPage: Int)
        fun onWriteProgress(pageIndex: Int)
        fun onSuccess()
        fun onFailure(currentState: OtaState)
        fun onStateChange(currentState: OtaState)
    }

    /**
     * The Err states come only from the status byte of a 0x84 reply. The other entries mark the
     * step in progress, so a failure report tells where the transfer stopped.
     */
    enum class OtaState {
        None, Connecting, ConnectSuccess, Notifying, SetMtu, ReadVersioning, Begin, SendPageData, SendComplete, Success, ErrCrc, ErrBinSize, ErrUnknown
    }


    /**
     * Holds the two id bytes from the 0x81 version reply, which are echoed back in the begin
     * frame. They stay zero until a reply arrives.
     */
    private val mCidData = byteArrayOf(0, 0)
    /**
     * Holds the page serial from the latest 0x83 ack and echoes it into the next page frame, so
     * the device's own numbering is sent, not mPageIndex.
     */
    private val mPageSerialData = byteArrayOf(0, 0)
    private var file: File? = null
    private var mCRC32 = 0L
    private lateinit var mFileData: ByteArray
    /**
     * Counts connection attempts across retries. Only onDestroy resets it, so a later connect call
     * keeps counting from the old value.
     */
    private var mConnectCount = 0
    /**
     * Index of the next page to send. Once the last page has been sent it equals mTotalPage.
     */
    private var mPageIndex = 0
    private var mTotalPage = 0
    private var mDevice: BleDevice? = null
    var mOtaState: OtaState = OtaState.None
    /**
     * This main-looper handler holds both the 500 ms setMtu delay and the 10-second timeout.
     * removeCallbacksAndMessages(null) clears both.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    fun connect(mac: String) {
        BleManager.getInstance().connect(mac, object : BleGattCallback() {
            override fun onStartConnect() {
                // The count rises at each attempt start. With the < 5 checks below, this allows
                // five attempts before onFailure is reported.
                mConnectCount++
                mOtaState = OtaState.Connecting
                mListener?.onStateChange(mOtaState)
            }

            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                LogUtils.e("onConnectFail---")
                if (mConnectCount < 5) {
                    connect(mac)
                } else mListener?.onFailure(mOtaState)
            }

            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt?, status: Int) {
                LogUtils.e("onConnectSuccess---")
                mDevice = bleDevice
                mOtaState = OtaState.ConnectSuccess
                mListener?.onStateChange(mOtaState)
                // setMtu runs 500 ms after the connection succeeds. It goes through mHandler, so
                // clearing the handler before then cancels the whole chain.
                mHandler.postDelayed({
                    setMtu()
                }, 500)
            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                device: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                LogUtils.e("onDisConnected---")
                // Only disconnects the app did not request trigger a reconnect, and they count
                // against the same attempt limit. This callback never calls
                // mListener.onDisConnected.
                if (!isActiveDisConnected) {
                    if (mConnectCount < 5) {
                        connect(mac)
                    } else mListener?.onFailure(mOtaState)
                }
            }
        })
    }

    fun notifyDevice(bleDevice: BleDevice) {
        mOtaState = OtaState.Notifying
        BleManager.getInstance()
            .notify(
                bleDevice,
                UUID_SERVICE_OTA,
                UUID_WRITE,
                object : BleNotifyCallback() {
                    override fun onNotifySuccess() {
                        LogUtils.e("onNotifySuccess---")
                        readVersion()
                    }

                    override fun onNotifyFailure(exception: BleException?) {
                        mHandler.removeCallbacksAndMessages(null)
                        mListener?.onFailure(mOtaState)
                    }

                    override fun onCharacteristicChanged(data: ByteArray) {
                        Log.e("onCharacteristicChanged", ConvertUtils.bytes2HexString(data))
                        // A frame is laid out as 0x5E, an opcode, then a payload. Frames shorter
                        // than three bytes or with any other first byte are ignored and leave the
                        // timeout running.
                        if (data.size < 3) {
                            return
                        }
                        val index = data[0].toInt() and 0xff
                        val operation = data[1].toInt() and 0xff
                        if (index != 0x5E) {
                            return
                        }
                        // Any 0x5E frame cancels the pending timeout before it is handled. Opcodes
                        // not listed below are dropped, with the timeout still cancelled.
                        mHandler.removeCallbacksAndMessages(null)
                        when (operation) {
                            // Version reply: bytes 2–3 are the id and bytes 4–5 the version, each
                            // read big-endian. For example, 01 2C gives 300.
                            0x81 -> {
                                mCidData[0] = data[2]
                                mCidData[1] = data[3]
                                val id = byteArrayToShort(mCidData)
                                val version = byteArrayToShort(byteArrayOf(data[4], data[5]))
                                mListener?.onReadVersionSuccess(id, version)
                            }
                            // The first 0x83 after the begin frame sends page 0. The ack that
                            // follows the last page finds mPageIndex == mTotalPage and sends the
                            // completion frame instead of another page.
                            0x83 -> {
                                mPageSerialData[0] = data[2]
                                mPageSerialData[1] = data[3]
                                if (mTotalPage == mPageIndex) {
                                    sendPageComplete()
                                } else {
                                    sendOtaPageData()
                                }
                            }
                            // Final result. onDestroy runs for every status. An unlisted status
                            // changes no state and calls no listener.
                            0x84 -> {
                                val respStatus = data[2].toInt() and 0xff
                                when (respStatus) {
                                    0x00 -> {
                                        mOtaState = OtaState.Success
                                        mListener?.onSuccess()
                                    }
                                    0x01 -> {
                                        mOtaState = OtaState.ErrCrc
                                        mListener?.onFailure(mOtaState)
                                    }
                                    0x02 -> {
                                        mOtaState = OtaState.ErrBinSize
                                        mListener?.onFailure(mOtaState)
                                    }
                                    0xff -> {
                                        mOtaState = OtaState.ErrUnknown
                                        mListener?.onFailure(mOtaState)
                                    }
                                }
                                onDestroy()
                            }
                        }
                    }
                }
            )
    }

    fun setMtu() {
        LogUtils.e("")
        mOtaState = OtaState.SetMtu
        // Asks for a 180-byte MTU. The value granted becomes FastBle's split size for writes, and
        // a page frame is at most 133 bytes.
        BleManager.getInstance().setMtu(mDevice, 180, object : BleMtuChangedCallback() {
            override fun onMtuChanged(mtu: Int) {
                LogUtils.e("" + mtu)
                BleManager.getInstance().setSplitWriteNum(mtu)
                val bleBluetooth = BleManager.getInstance().getBleBluetooth(mDevice)
                var characteristic: BluetoothGattCharacteristic? = null
                if (bleBluetooth != null) {
                    val gatt = bleBluetooth.bluetoothGatt
                    if (gatt != null) {
                        val service = gatt.getService(UUID.fromString(UUID_SERVICE_OTA))
                        if (service != null) {
                            characteristic = service.getCharacteristic(
                                UUID.fromString(
                                    UUID_WRITE
                                )
                            )
                        }
                    }
                }
                // Sets write-without-response on the cached characteristic. This is skipped
                // without notice if the service or characteristic is missing.
                characteristic?.writeType =
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                // If mDevice is null, the chain stops here and no failure is reported.
                notifyDevice(mDevice ?: return)
            }

            override fun onSetMTUFailure(exception: BleException?) {
                LogUtils.e("onSetMTUFailure---" + exception?.description)
                mHandler.removeCallbacksAndMessages(null)
                mListener?.onFailure(mOtaState)
            }
        })
    }

    fun readVersion() {
        mOtaState = OtaState.ReadVersioning
        mListener?.onStateChange(mOtaState)
        // Sends the frame 5E 01 EE. The answer comes back as an 0x81 notification, not in this
        // write callback, and the timeout armed by writeData covers the wait.
        writeData(byteArrayOf(0x5E, 0x01, 0xEE.toByte()), object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                LogUtils.e("readVersion---onWriteSuccess")
            }

            override fun onWriteFailure(exception: BleException?) {
                mListener?.onFailure(mOtaState)
                LogUtils.e("readVersion---onWriteFailure" + exception?.description)
            }
        })
    }

    /**
     * Reads the whole file and its CRC on an IO thread, then sets up paging and sends the begin
     * frame on the main thread. If the file can't be opened, onError reports failure in the Begin
     * state.
     */
    fun sendBeforeStart(file: String) {
        mOtaState = OtaState.Begin
        Observable.create(ObservableOnSubscribe<Long> { emitter ->
            FileInputStream(file).use { fis ->
                mFileData = ByteArray(fis.available())
                fis.read(mFileData)
            }
            mCRC32 = loadCRC32(file)
            emitter.onNext(mCRC32)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Long) {
                    mCRC32 = t
                    mPageIndex = 0
                    // Rounds up. For example, a 300-byte file gives ceil(2.34) = 3 pages.
                    mTotalPage = ceil(mFileData.size / 128.0).toInt()
                    mListener?.onCheckFileSuccess(mTotalPage)
                    val binSize = int2byte(mFileData.size)
                    // Begin frame: 5E 02, the two id bytes, the file size and the CRC as four
                    // bytes each with the least significant byte first, then EE. A 300-byte size
                    // goes out as 2C 01 00 00.
                    val step = byteArrayOf(
                        0x5E,
                        0x02,
                        mCidData[0],
                        mCidData[1],
                        binSize[3],
                        binSize[2],
                        binSize[1],
                        binSize[0],
                        longToBytes(mCRC32)[7],
                        longToBytes(mCRC32)[6],
                        longToBytes(mCRC32)[5],
                        longToBytes(mCRC32)[4],
                        0xEE.toByte()
                    )
                    writeData(step, object : BleWriteCallback() {
                        override fun onWriteSuccess(
                            current: Int,
                            total: Int,
                            justWrite: ByteArray?
                        ) {
                        }

                        override fun onWriteFailure(exception: BleException?) {
                            mListener?.onFailure(mOtaState)
                        }
                    })
                }

                override fun onError(e: Throwable) {
                    mListener?.onFailure(mOtaState)
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Page frame: 5E 03, the two serial bytes from the last ack, up to 128 file bytes, then EE.
     * mFileData must already be loaded by sendBeforeStart.
     */
    fun sendOtaPageData() {
        mOtaState = OtaState.SendPageData
        mListener?.onWriteProgress(mPageIndex)
        val step: MutableList<Byte> = ArrayList()
        step.add(0x5E)
        step.add(0x03)
        step.add(mPageSerialData[0])
        step.add(mPageSerialData[1])
        val currentLength: Int
        // Example: a 300-byte file has a last page of 300 % 128 = 44 bytes. A 256-byte file has 2
        // pages, and its last page is a full 128.
        currentLength = if (mPageIndex + 1 == mTotalPage) {
            // The last page holds the remainder, or a full page when the size divides evenly
            val remainder = mFileData.size % 128
            if (remainder == 0) 128 else remainder
        } else {
            128
        }
        val bytes = ByteArray(currentLength)
        // Page k starts at byte k*128. For the 300-byte file, page 2 covers bytes 256 to 299.
        val startIndex = mPageIndex * 128
        val endIndex = startIndex + bytes.size - 1
        Log.e(
            "sendOtaPageData",
            "startIndex=" + startIndex + " endIndex=" + endIndex + " pageIndex=" + mPageIndex + " totalPage=" + mTotalPage
        )
        System.arraycopy(mFileData, startIndex, bytes, 0, bytes.size)
        step.addAll(bytes.toList())
        step.add(0xEE.toByte())
        // The index moves forward before the write, so the next 0x83 check sees how many pages
        // have gone out. A failed write does not move it back.
        mPageIndex++
        writeData(step.toByteArray(), object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
            }

            override fun onWriteFailure(exception: BleException?) {
                mListener?.onFailure(mOtaState)
            }
        })
    }

    /**
     * Tells the device that every page has been sent. The progress value reported here equals
     * mTotalPage, and the device answers with 0x84.
     */
    fun sendPageComplete() {
        mOtaState = OtaState.SendComplete
        mListener?.onWriteProgress(mPageIndex)
        writeData(
            byteArrayOf(0x5E, 0x04, 0xEE.toByte()),
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                }

                override fun onWriteFailure(exception: BleException?) {
                    mListener?.onFailure(mOtaState)
                }
            })
    }

    /**
     * Every frame goes through here. Each call replaces the pending timeout, so a 10-second wait
     * with no 0x5E notification reports failure in the current state.
     */
    fun writeData(data: ByteArray, callback: BleWriteCallback?) {
        Log.e("writeData(" + data.size + ")", ConvertUtils.bytes2HexString(data))
        // Clears any earlier timeout, which keeps at most one pending at a time.
        mHandler.removeCallbacksAndMessages(null)
        // Report a failure if the device does not answer within 10 seconds
        mHandler.postDelayed({
            mListener?.onFailure(mOtaState)
        }, 10000)
        // If mDevice is null, the method returns after the timeout is already armed, so the
        // failure arrives 10 seconds later.
        BleManager.getInstance().write(
            mDevice ?: return,
            UUID_SERVICE_OTA,
            UUID_WRITE,
            data,
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    callback?.onWriteSuccess(current, total, justWrite)
                }

                override fun onWriteFailure(exception: BleException?) {
                    callback?.onWriteFailure(exception)
                }
            }
        )
    }

    /**
     * Resets the attempt counter, then calls FastBle's destroy followed by disconnectAllDevice. It
     * runs after any 0x84 result.
     */
    fun onDestroy() {
        mConnectCount = 0
        BleManager.getInstance().destroy()
        BleManager.getInstance().disconnectAllDevice()
    }

    /**
     * Reads the file one byte at a time through CheckedInputStream, which feeds each byte into
     * crc32. The result lies between 0 and 2^32−1, or is 0 if an IOException occurs, such as for a
     * missing file. The finally block closes both streams.
     */
    fun loadCRC32(filePath: String): Long {
        val crc32 = CRC32()
        var fileInputStream: FileInputStream? = null
        var cis: CheckedInputStream? = null
        try {
            fileInputStream = FileInputStream(File(filePath))
            cis = CheckedInputStream(fileInputStream, crc32)
            while (cis.read() != -1) {
            }
            return crc32.value
        } catch (e: IOException) {
            e.printStackTrace()
            try {
                fileInputStream?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            try {
                cis?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
                return 0
            }
        } finally {
            try {
                fileInputStream?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            try {
                cis?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        return 0
    }

    /**
     * Returns eight big-endian bytes. For example, 0x12345678 gives 00 00 00 00 12 34 56 78.
     */
    fun longToBytes(x: Long): ByteArray {
        val buffer = ByteBuffer.allocate(java.lang.Long.SIZE / java.lang.Byte.SIZE)
        buffer.putLong(0, x)
        return buffer.array()
    }

    fun byteArrayToShort(param: ByteArray): Int {
        // Reads the first two bytes as an unsigned big-endian value from 0 to 65535, so param
        // needs at least two bytes.
        return (param[0].toInt() and 0xff shl 8) or (param[1].toInt() and 0xff)
    }

    fun int2byte(res: Int): ByteArray {
        // Returns four big-endian bytes. For example, 300 gives 00 00 01 2C, and callers reverse
        // the order when building frames.
        return ByteBuffer.allocate(4).putInt(res).array()
    }
}
