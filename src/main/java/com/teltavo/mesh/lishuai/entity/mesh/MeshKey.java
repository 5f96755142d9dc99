package com.teltavo.mesh.lishuai.entity.mesh;

/**
 * Mesh 密钥接口
 */
public interface MeshKey {
    /**
     * 名称
     * @return
     */
    String getName();

    /**
     * 密钥值
     * @return
     */
    byte[] getKey();

    /**
     * 索引（网络密钥、应用密钥）
     * @return
     */
    int getIndex();
}
