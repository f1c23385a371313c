/*
 * Holds the school-detail reply: the envelope code and one school's record. The record implements
 * Parcelable by writing its fourteen String fields in a fixed order and reading them back in that
 * same order. This lets an intent extra rebuild the same values on the receiving screen without
 * any JSON parsing there.
 */
package com.velrenix.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Response of /schoolapi/getschooldetail. The result is Parcelable, because it travels to the map
 * screen as the "school_bean" extra.
 */
public class SchoolDetailBean {

    private int code;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Parcelable {

        private String id;
        private String name;
        private String address;
        private String phone;
        /**
         * The SerializedName keys map the server's snake_case names onto these camelCase fields;
         * the five content images are fixed slots, not a list.
         */
        @SerializedName("cover_img_url") private String coverImgUrl;
        @SerializedName("consult_am") private String consultAm;
        @SerializedName("consult_pm") private String consultPm;
        @SerializedName("content_img1_url") private String contentImg1Url;
        @SerializedName("content_img2_url") private String contentImg2Url;
        @SerializedName("content_img3_url") private String contentImg3Url;
        @SerializedName("content_img4_url") private String contentImg4Url;
        @SerializedName("content_img5_url") private String contentImg5Url;
        /**
         * Decimal degrees as text; the map screen parses them with Double.parseDouble.
         */
        private String latitude;
        private String longitude;

        /**
         * Builds an empty record; the Parcel constructor below is the only unmarshalling path.
         */
        public ResultBean() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Parcel strings carry no
         * names, so adding, removing or reordering a field on one side only shifts every later
         * value into the wrong field. A null written with writeString reads back as null.
         */
        protected ResultBean(Parcel in) {
            id = in.readString();
            name = in.readString();
            address = in.readString();
            phone = in.readString();
            coverImgUrl = in.readString();
            consultAm = in.readString();
            consultPm = in.readString();
            contentImg1Url = in.readString();
            contentImg2Url = in.readString();
            contentImg3Url = in.readString();
            contentImg4Url = in.readString();
            contentImg5Url = in.readString();
            latitude = in.readString();
            longitude = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fourteen strings in declaration order, kept in step with the Parcel constructor;
            // flags is not consulted because no field needs special handling.
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(address);
            dest.writeString(phone);
            dest.writeString(coverImgUrl);
            dest.writeString(consultAm);
            dest.writeString(consultPm);
            dest.writeString(contentImg1Url);
            dest.writeString(contentImg2Url);
            dest.writeString(contentImg3Url);
            dest.writeString(contentImg4Url);
            dest.writeString(contentImg5Url);
            dest.writeString(latitude);
            dest.writeString(longitude);
        }

        @Override
        public int describeContents() {
            // 0 because the record holds no file descriptors.
            return 0;
        }

        /**
         * Android looks this static field up by name to recreate the record from a Parcel;
         * newArray lets it build typed arrays of records.
         */
        public static final Creator<ResultBean> CREATOR = new Creator<ResultBean>() {
            @Override
            public ResultBean createFromParcel(Parcel in) {
                return new ResultBean(in);
            }

            @Override
            public ResultBean[] newArray(int size) {
                return new ResultBean[size];
            }
        };

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }

        public String getCoverImgUrl() {
            return coverImgUrl;
        }

        public String getConsultAm() {
            return consultAm;
        }

        public String getConsultPm() {
            return consultPm;
        }

        public String getContentImg1Url() {
            return contentImg1Url;
        }

        public String getContentImg2Url() {
            return contentImg2Url;
        }

        public String getContentImg3Url() {
            return contentImg3Url;
        }

        public String getContentImg4Url() {
            return contentImg4Url;
        }

        public String getContentImg5Url() {
            return contentImg5Url;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
