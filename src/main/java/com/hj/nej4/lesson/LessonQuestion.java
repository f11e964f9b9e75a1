package com.hj.nej4.lesson;

/**
 * 课程习题
 *
 */
public final class LessonQuestion {
    String text;
    private int optionCount;
    String[] options;
    /**
     * Stays -1 until LessonLoader stores the slot of the correct option here, so isRight(i)
     * tells whether option i is the right answer.
     */
    int rightIndex = -1;
    String explanation;

    /**
     * 构造
     *
     * @param text
     */
    public LessonQuestion(String text) {
        // Four slots are allocated up front. setOptionCount changes only the count, not the array
        // length.
        this.optionCount = 4;
        this.options = new String[optionCount];
        this.text = text;
    }

    /**
     * 获取 getOptionCount (int)
     *
     * @return the optionCount
     */
    public final int getOptionCount() {
        return optionCount;
    }

    /**
     * 设置 setOptionCount (int)
     *
     * @param i
     */
    public final void setOptionCount(int i) {
        optionCount = i;
    }

    /**
     * 获取 getText (String)
     *
     * @return the text
     */
    public final String getText() {
        return text;
    }

    /**
     * 获取 getOption (String)
     *
     * @param i 序号
     * @return the options
     */
    public final String getOption(int i) {
        // Throws ArrayIndexOutOfBoundsException when i is outside the array.
        return options[i];
    }

    /**
     * 获取 getExplanation (String)
     *
     * @return the explanation
     */
    public final String getExplanation() {
        return explanation;
    }

    /**
     * 是否选中
     *
     * @param index 序号
     * @return
     */
    public final boolean isRight(int index) {
        return (rightIndex == index);
    }

    /**
     * 获取 getRightIndex (int)
     *
     * @return the rightIndex
     */
    public final int getRightIndex() {
        return rightIndex;
    }
}
