package com.lantara.xizhi_homework.data.dto;

/**
 * The homework service's AnalysisData answer; the homework screens that read it are not in the build yet,
 * and its fields come with them.
 */
public class AnalysisData {
}
