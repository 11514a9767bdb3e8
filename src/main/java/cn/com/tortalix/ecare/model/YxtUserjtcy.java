/*
 * Serializable bean built on BaseEntity, so its identity is the inherited int ID with its
 * @Id/@Column mapping; it declares no id of its own. Each field is reached only through a plain
 * accessor. Numeric codes sit beside their own display strings, and no code here keeps each pair
 * in step.
 */
package cn.com.tortalix.ecare.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON properties are skipped on deserialization, so the class tolerates extra fields in
 * the payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YxtUserjtcy extends BaseEntity implements Serializable {

    /**
     * YxtUserzb and YxtUserzc use the same value. Java serialization still tells them apart,
     * because the stream records each class's name.
     */
    private static final long serialVersionUID = -4298931421374296465L;
    private String dlzh;
    private String sfzh;
    private String certno;
    private String name;
    private String lxdh;
    private String lxdz;
    /**
     * xb and xbDis are set independently; changing the Integer code does not update the display
     * string, so a caller must set both.
     */
    private Integer xb;
    private String xbDis;
    /**
     * Kept as a String, so any date format or parsing is left to the caller.
     */
    private String csrq;
    /**
     * Same pattern as xb: hzgxDis must be set alongside hzgx.
     */
    private Integer hzgx;
    private String hzgxDis;
    private String imgpath;

    public String getSfzh() {
        return sfzh;
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public String getDlzh() {
        return dlzh;
    }

    public void setDlzh(String dlzh) {
        this.dlzh = dlzh;
    }

    public String getCertno() {
        return certno;
    }

    public void setCertno(String certno) {
        this.certno = certno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLxdh() {
        return lxdh;
    }

    public void setLxdh(String lxdh) {
        this.lxdh = lxdh;
    }

    public String getLxdz() {
        return lxdz;
    }

    public void setLxdz(String lxdz) {
        this.lxdz = lxdz;
    }

    public Integer getXb() {
        return xb;
    }

    public void setXb(Integer xb) {
        this.xb = xb;
    }

    public String getXbDis() {
        return xbDis;
    }

    public void setXbDis(String xbDis) {
        this.xbDis = xbDis;
    }

    public String getCsrq() {
        return csrq;
    }

    public void setCsrq(String csrq) {
        this.csrq = csrq;
    }

    public Integer getHzgx() {
        return hzgx;
    }

    public void setHzgx(Integer hzgx) {
        this.hzgx = hzgx;
    }

    public String getHzgxDis() {
        return hzgxDis;
    }

    public void setHzgxDis(String hzgxDis) {
        this.hzgxDis = hzgxDis;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }
}
