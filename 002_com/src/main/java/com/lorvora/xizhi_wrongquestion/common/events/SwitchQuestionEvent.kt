package com.lorvora.xizhi_wrongquestion.common.events

/**
 * Posted (sticky) when the knowledge map's page asks to switch questions: jsonStr is what the
 * page passed, a JSON object with pattern_id and subsection_id.
 */
class SwitchQuestionEvent(val jsonStr: String?)
