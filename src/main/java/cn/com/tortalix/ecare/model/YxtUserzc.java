/*
 * Serializable bean on top of BaseEntity with eleven private fields, each with a getter and setter
 * that store values unchanged. It holds both the inherited int ID and its own Integer id. The
 * coded fields active and zclx use Integer, so null marks a value that was never set, unlike the
 * int fields of YxtUserzb.
 */
package cn.com.tortalix.ecare.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * Jackson ignores unknown JSON keys for this class instead of throwing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YxtUserzc extends BaseEntity implements Serializable {

    private static final long serialVersionUID = -4298931421374296465L;
    /**
     * Independent of the inherited ID: getId returns this Integer, getID the base int, and neither
     * setter updates the other.
     */
    private Integer id;
    private String dlmm;
    private String dlzh;
    private String lxdh;
    private Integer active;
    private String activeDis;
    private String dlrqDis;
    private Integer zclx;
    private String zclxDis;
    /**
     * A java.util.Date. How Jackson reads it depends on the mapper's date settings (by default a
     * timestamp number), and dlrqDis is a separate string the caller must keep in step.
     */
    private Date dlrq;
    private String dldz;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDlmm() {
        return dlmm;
    }

    public void setDlmm(String dlmm) {
        this.dlmm = dlmm;
    }

    public String getDlzh() {
        return dlzh;
    }

    public void setDlzh(String dlzh) {
        this.dlzh = dlzh;
    }

    public String getLxdh() {
        return lxdh;
    }

    public void setLxdh(String lxdh) {
        this.lxdh = lxdh;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public String getActiveDis() {
        return activeDis;
    }

    public void setActiveDis(String activeDis) {
        this.activeDis = activeDis;
    }

    public Integer getZclx() {
        return zclx;
    }

    public void setZclx(Integer zclx) {
        this.zclx = zclx;
    }

    public String getZclxDis() {
        return zclxDis;
    }

    public void setZclxDis(String zclxDis) {
        this.zclxDis = zclxDis;
    }

    public Date getDlrq() {
        return dlrq;
    }

    public void setDlrq(Date dlrq) {
        this.dlrq = dlrq;
    }

    public String getDlrqDis() {
        return dlrqDis;
    }

    public void setDlrqDis(String dlrqDis) {
        this.dlrqDis = dlrqDis;
    }

    public String getDldz() {
        return dldz;
    }

    public void setDldz(String dldz) {
        this.dldz = dldz;
    }
}
