package com.torrovik.user;

// Callback receiving a selected value together with its position.
public interface ItemSelectListener{
        /**
         * pos is the index of the chosen item.
         */
        public void onItemSelected(String returnType, int pos);
        }
