/*
 * Writes a PropertyFileStore's text content into the store's buffer while holding its lock, so
 * content, capacity and buffer change together. The text becomes ISO-8859-1 bytes and passes
 * through PropertyFileStore.encode. The result goes after a 10-byte header whose first int holds
 * the encoded length. Any exception is logged rather than thrown.
 */
package com.tencent.beacon.storage;

import com.tencent.beacon.core.logging.BeaconLogger;

import java.nio.Buffer;

/**
 * 属性映射文件写入任务
 */
class PropertyWriter implements Runnable {

    final PropertyFileStore owner;

    PropertyWriter(PropertyFileStore owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            synchronized (owner.lock) {
                final byte[] content = owner.content.toString().getBytes("ISO8859-1");
                final byte[] data = PropertyFileStore.encode(content);
                // A null result from encode skips the write and leaves the buffer unchanged.
                if (data != null) {
                    // 头部 10 字节，长度写在偏移 0
                    if (data.length + 10 > owner.capacity) {
                        owner.capacity = data.length + 10;
                        owner.resize(owner.capacity);
                    }
                    owner.buffer.putInt(0, data.length);
                    ((Buffer) owner.buffer).position(10);
                    owner.buffer.put(data);
                    owner.buffer.force();
                }
            }
        } catch (Exception e) {
            // 写日志
            BeaconLogger.getInstance().error("504", "[properties] write to file error!", e);
        }
    }
}
